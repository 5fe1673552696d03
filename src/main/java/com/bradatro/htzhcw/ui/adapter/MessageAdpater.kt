/*
 * Serves string-list rows to the given layout through BaseQuickAdapter; convert binds nothing, so
 * each row shows its layout unchanged.
 */
package com.bradatro.htzhcw.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageAdpater(layoutResId: Int, data: MutableList<ArrayList<String>>?) : BaseQuickAdapter<ArrayList<String>, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: ArrayList<String>) {

    }

}
