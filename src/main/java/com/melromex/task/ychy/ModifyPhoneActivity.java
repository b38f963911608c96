/*
 * Phone edit screen. It pre-fills the field from the User's mobile. On OK it checks that the entry
 * is non-empty, exactly 11 characters long, and accepted by TextHelper.IsPhone, then sends it
 * through save.
 */
package com.melromex.task.ychy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melromex.task.ychy.bean.User;

public class ModifyPhoneActivity extends BaseModifyActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_phone;
    public TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        iv_back = findViewById(R.id.iv_back);
        et_phone = findViewById(R.id.et_phone);
        tv_ok = findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        User user = (User) getIntent().getSerializableExtra("user");
        et_phone.setText(user.getMobile());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_ok) {
            String phone = et_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is checked before format. A short entry such as "1371234" (7 characters)
            // therefore gets the length message rather than the format one.
            if (phone.length() != 11) {
                Toast.makeText(this, "手机号长度不是11位", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only with 11-character input. Anything TextHelper.IsPhone rejects is
            // reported as a format error.
            if (!TextHelper.IsPhone(phone)) {
                Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            save(service().modifyPhone(cookie(), phone));
        }
    }
}
