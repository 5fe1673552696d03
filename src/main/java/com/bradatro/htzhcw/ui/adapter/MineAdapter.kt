/*
 * Serves menu items to the given layout through BaseQuickAdapter; convert writes nothing, so every
 * row appears as inflated, whatever the item holds.
 */
package com.bradatro.htzhcw.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bradatro.htzhcw.bean.HomeMenuBean

class MineAdapter(layoutResId: Int, data: MutableList<HomeMenuBean.MenuListBean>?) : BaseQuickAdapter<HomeMenuBean.MenuListBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: HomeMenuBean.MenuListBean) {

    }

}
