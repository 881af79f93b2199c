/*
 * Opens a live classroom session from intent extras, or asks the user to install the required
 * classroom component when it is missing. The extras supply the account, the nickname and three
 * numeric ids for the SDK's open call. Both paths finish this activity: right after the room is
 * requested, or once the user answers the dialog.
 */
package com.soldelix.college;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.galsalor.classinsdk.ApkTools;
import cn.galsalor.classinsdk.ClassInSdkManager;
import cn.galsalor.classinsdk.OnEnterRoomStateListener;

public class ClassInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value stays null when the intent carries no extras bundle.
        String account=null,schoolid=null,courseid=null,lessonid=null,nickname=null;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            account=bundle.getString("account");
            schoolid=bundle.getString("school_id");
            courseid=bundle.getString("course_id");
            lessonid=bundle.getString("lesson_id");
            nickname=bundle.getString("nickname");
        }
        // The installed check chooses between opening the room now and offering the install.
        if(ApkTools.getInstance().checkInstalled(getApplicationContext())){
            final OnEnterRoomStateListener onEnterRoomStateListener = new OnEnterRoomStateListener() {
                @Override
                public void onEnterSuccess() {
                }
                @Override
                public void onEnterFailed(String errstr) {
                }
                @Override
                public void onExitRoom(int reason, String msg) {
                }
            };
            // The school, course and lesson extras must be decimal strings, because Long.valueOf
            // parses each one into a long id.
            ClassInSdkManager.openClassRoom(ClassInActivity.this, account,Long.valueOf(schoolid) , Long.valueOf(courseid), Long.valueOf(lessonid), nickname, onEnterRoomStateListener);
            // Finishing here takes this launcher screen off the back stack once the room has been
            // requested.
            finish();
        }else{
            AlertDialog.Builder builder=new AlertDialog.Builder(ClassInActivity.this)
                    .setIcon(R.drawable.icon)
                    .setTitle("课程直播组件安装")
                    .setMessage("示例学堂需要安装课程直播组件，用于您的线上课程直播，如果拒绝安装此组件，将无法进入课堂。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming starts the install and closes the activity, so entering
                            // the class afterwards needs a new launch.
                            ApkTools.getInstance().install(ClassInActivity.this);
                            dialogInterface.dismiss();
                            finish();
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling only closes the dialog and the activity, and no room is
                            // opened.
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            builder.create().show();
        }
    }
}
