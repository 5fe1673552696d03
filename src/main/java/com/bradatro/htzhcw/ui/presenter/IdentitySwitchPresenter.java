package com.bradatro.htzhcw.ui.presenter;

import com.bradatro.htzhcw.base.BasePresenter;
import com.bradatro.htzhcw.ui.view.IdentitySwitchView;

/** Presenter of IdentitySwitchAty; the page itself only shows its title bar. */
public class IdentitySwitchPresenter extends BasePresenter<IdentitySwitchView> {
}
