package com.bradatro.htzhcw.ui.activity

import com.blankj.utilcode.util.ActivityUtils
import com.bradatro.htzhcw.R
import com.bradatro.htzhcw.base.BaseActivity
import com.bradatro.htzhcw.ui.presenter.IdentitySwitchPresenter
import com.bradatro.htzhcw.ui.view.IdentitySwitchView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class IdentitySwitchAty : BaseActivity<IdentitySwitchView, IdentitySwitchPresenter>(),
    IdentitySwitchView {
    override fun updateView() {

    }

    override fun createPresenter(): IdentitySwitchPresenter {
        return IdentitySwitchPresenter()
    }

    override fun initView() {
        super.initView()
        findViewById<CommonTitleBar>(R.id.titleBar).leftTextView.setOnClickListener { ActivityUtils.finishActivity(this) }
    }

    override fun provideContentViewId(): Int {
        return R.layout.activity_identity
    }

}
