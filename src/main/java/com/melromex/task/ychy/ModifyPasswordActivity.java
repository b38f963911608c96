/*
 * Password change screen. It reads the old, new and repeated passwords, checks them locally in a
 * fixed order, and sends only the old and new ones through save.
 */
package com.melromex.task.ychy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ModifyPasswordActivity extends BaseModifyActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_pass_old, et_pass, et_pass_b;
    public TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        iv_back = findViewById(R.id.iv_back);
        et_pass_old = findViewById(R.id.et_pass_old);
        et_pass = findViewById(R.id.et_pass);
        et_pass_b = findViewById(R.id.et_pass_b);
        tv_ok = findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_ok) {
            String old = et_pass_old.getText().toString();
            String password = et_pass.getText().toString();
            String repetition = et_pass_b.getText().toString();
            // The checks run in field order and stop at the first failure, so only one toast
            // shows. For example, an empty old password hides every later problem.
            if (TextUtils.isEmpty(old)) {
                Toast.makeText(this, "请填写原密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(repetition)) {
                Toast.makeText(this, "请填写重复密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The repeat is compared only here. For example, "secret1" against "secret2" stops
            // before any request, and the repeat itself never reaches the server.
            if (!password.equals(repetition)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            save(service().modifyPassword(cookie(), old, password));
        }
    }
}
