/*
 * Voice assistant screen that maps spoken or typed text to a home menu entry and opens its page.
 * onCreate sets up the iFlytek speech SDK, registers with EventBus and loads the menu list from
 * stored JSON, then starts recognition. Recognized text arrives as a VoiceEvenet and is matched
 * against menu names; each match opens a confirm dialog that leads to MainWebActivity, or to
 * MessageAty when the address is empty. A SpeechEndEvent swaps the voice icon for the retry text.
 * Typed text sent with the keyboard action is matched the same way, but it navigates without a
 * dialog.
 */
package com.bradatro.htzhcw.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.bean.HomeMenuBean;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.even.SpeechEndEvent;
import com.bradatro.htzhcw.even.VoiceEvenet;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.fun.SpeechUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceAssistantAty extends Activity {

    private EditText mEdContent;
    private TextView mTvRequest;
    private AlertDialog alertDialog;
    private HomeMenuBean homeMenuBean;
    private ImageView mIvVoice;
    private RelativeLayout mRlBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speechhelp);
        //创建对象
        SpeechUtility.createUtility(APP.context, "appid=" + "YOUR_APP_ID");
        // Registration comes before initView because the recognition started there reports back
        // only through events.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // The menu list is parsed once here and shared by the keyboard handler and the voice event
        // handler.
        homeMenuBean = new Gson().fromJson(UserInfo.getInstance().getMkdzall(), HomeMenuBean.class);
        mIvVoice = findViewById(R.id.iv_voice);
        mEdContent = findViewById(R.id.ed_content);
        mTvRequest = findViewById(R.id.tv_request);
        mRlBack = findViewById(R.id.rl_back);
        Glide.with(this)
                .load(R.mipmap.voice)
                .into(mIvVoice);
        //初始开启语音功能
        new SpeechUtils(this).startSpeech(this);
        //重新发音
        mTvRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the old text and starts a new session, then reverses the icon swap made
                // by the SpeechEndEvent handler.
                mEdContent.setText("");
                new SpeechUtils(VoiceAssistantAty.this).startSpeech(VoiceAssistantAty.this);
                mTvRequest.setVisibility(View.GONE);
                mIvVoice.setVisibility(View.VISIBLE);
            }
        });
        //输入内容后点击键盘“前往”进入相应模块
        mEdContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Blank input returns false so the editor's default action runs; non-blank input
                // is always consumed, matched or not.
                if (!StringUtils.isTrimEmpty(textView.getText().toString())) {
                    // The loop does not stop at the first hit: text containing two menu names
                    // starts two pages, and setMkmz ends with the label of the last match.
                    for (int i = 0; i < homeMenuBean.getMenuList().size(); i++) {
                        // The typed text must contain the whole menu name; a partial name does not
                        // match.
                        if (textView.getText().toString().contains(homeMenuBean.getMenuList().get(i).getMkmc())) {
                            UserInfo.getInstance().setMkmz(homeMenuBean.getMenuList().get(i).getLabel());
                            Intent intent = new Intent(VoiceAssistantAty.this, MainWebActivity.class);
                            intent.putExtra("url", homeMenuBean.getMenuList().get(i).getMkdz());
                            startActivity(intent);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        mRlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * eventbus接收文字
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(VoiceEvenet event) {
        //判断语音输入，匹配菜单模块
        LogUtils.e("voiceevent========" + event.getMsg());
        // Shows the recognized text in the input field, where the user can edit it and submit it
        // by keyboard.
        mEdContent.setText(event.getMsg());
        // This phrase is checked before the menu list and passes an empty address, which sends
        // showDialog's confirm button to MessageAty.
        if (event.getMsg().contains("信息通知")){
            showDialog("", "信息通知");
        }else {
            // Each matching menu opens its own dialog, and alertDialog keeps a reference only to
            // the last one.
            for (int i = 0; i < homeMenuBean.getMenuList().size(); i++) {
                if (event.getMsg().contains(homeMenuBean.getMenuList().get(i).getMkmc())) {
                    String title = homeMenuBean.getMenuList().get(i).getLabel();
                    showDialog(homeMenuBean.getMenuList().get(i).getMkdz(), title);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SpeechEndEvent event) {
        //根据语音状态，来显示不同的图标
        mTvRequest.setVisibility(View.VISIBLE);
        // Together with the retry text shown above, this swaps the animated voice icon out once
        // recognition ends.
        mIvVoice.setVisibility(View.GONE);
    }

    /**
     * 接收语音后弹窗
     *
     * @param dz
     * @param title
     */
    private void showDialog(String dz, String title) {
        LogUtils.e("--showDialog---------------");
        alertDialog = new AlertDialog.Builder(this).setTitle("语音助手")
                .setMessage("是否跳转到相应页面？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Finishing before startActivity still launches the next page, and it
                        // drops this screen from the back stack.
                        finish();
                        //设置模块名称
                        UserInfo.getInstance().setMkmz(title);
                        // An empty address comes from the "信息通知" path or from a menu entry whose
                        // address is blank.
                        if (StringUtils.isTrimEmpty(dz)) {
                            //专门做了一个页面防止地址为空的情况
                            Intent intent = new Intent(VoiceAssistantAty.this, MessageAty.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(VoiceAssistantAty.this, MainWebActivity.class);
                            intent.putExtra("url", dz);
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // alertDialog may point to a newer dialog than the one tapped, so both
                        // references are dismissed.
                        alertDialog.dismiss();
                        dialogInterface.dismiss();
                        LogUtils.e("--------dismiss");
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops speech events from reaching a destroyed activity's views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
