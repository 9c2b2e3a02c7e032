/*
 * Lets a newly verified user pick student or teacher, and passes that choice with the phone from
 * RegisterActivity on to UserInfoActivity. The two checkboxes act as one choice: tapping either
 * clears the other and sets mInfoIsTeacher. The OK button only proceeds when that field holds 0 or
 * 1.
 */
package com.sl.slfaq.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sl.slfaq.R;
import com.sl.slfaq.base.BaseCompatActivity;

public class UserTypeActivity extends BaseCompatActivity {

    CheckBox mStudentCheckBox;
    CheckBox mTeacherCheckBox;
    Button mOkBtn;
    /**
     * 3 means no role chosen; 0 is student and 1 is teacher, the only values isUserTypeLegal
     * accepts and the value sent under USER_TYPE_INTENT_KEY.
     */
    int mInfoIsTeacher = 3;
    String mPhone ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_user_type);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("请选择你的角色");
        initCheckBoxs();
        initBtn();
    }


    public void initCheckBoxs(){
        mStudentCheckBox = findViewById(R.id.type_student_checkbox);
        mTeacherCheckBox = findViewById(R.id.type_teacher_checkbox);
        mStudentCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap clears the box, and with it the role.
                mInfoIsTeacher = mStudentCheckBox.isChecked() ? 0 : 3;
                // Clearing the other box keeps both from being ticked at once, so the role always
                // matches the box last tapped.
                mTeacherCheckBox.setChecked(false);
            }
        });
        mTeacherCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoIsTeacher = mTeacherCheckBox.isChecked() ? 1 : 3;
                mStudentCheckBox.setChecked(false);
            }
        });
    }

    public void initBtn(){
        mOkBtn = findViewById(R.id.user_type_btn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTypeSelected();
            }
        });
    }

    public boolean isUserTypeLegal(){
        if (mInfoIsTeacher == 0 || mInfoIsTeacher == 1){
            return true;
        }
        new MaterialDialog.Builder(this)
                .title("请选择你的角色！！")
                .positiveText("ok")
                .show();
        return false;
    }
    /**
     * With a valid role it opens UserInfoActivity with the phone and role, and this screen stays
     * on the back stack.
     */
    public void userTypeSelected(){
        if (isUserTypeLegal()) {
            Intent intent = new Intent(this,UserInfoActivity.class);
            intent.putExtra(UserInfoActivity.PHONE_INTENT_KEY,mPhone);
            intent.putExtra(UserInfoActivity.USER_TYPE_INTENT_KEY,mInfoIsTeacher);
            startActivity(intent);
        }
    }
}
