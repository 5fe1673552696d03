/*
 * Shows a dialog that can't be dismissed by tapping outside, listing the permissions a request
 * needs, with readable names when the permission library can give them. The positive button
 * resumes the pending request through the RequestExecutor and the negative one cancels it.
 */
package com.bradatro.htzhcw.utils.fun;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * Tells the user, before the system asks again, which permissions a job needs; "继续" asks for them,
 * "取消" gives up the request.
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        String names;
        // If transformText throws, the raw permission strings are joined instead, e.g.
        // android.permission.CAMERA、android.permission.RECORD_AUDIO, so the dialog still appears.
        try {
            names = TextUtils.join("、", Permission.transformText(context, permissions));
        } catch (RuntimeException e) {
            names = TextUtils.join("、", permissions);
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("此功能需要以下权限，请允许：\n" + names)
                .setPositiveButton("继续", (dialog, which) -> executor.execute())
                .setNegativeButton("取消", (dialog, which) -> executor.cancel())
                .show();
    }
}
