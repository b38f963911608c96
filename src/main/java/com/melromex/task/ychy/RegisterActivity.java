/*
 * Collects an account name, a password and its repeat as the first step of registration, and
 * passes them on to RegisterActivity2 once they pass local checks. onCreate inflates the layout,
 * looks up the views and sends every click to onClick, which branches on the id of the clicked
 * view. Other clicks go back, open the password recovery or login screens, or open
 * AgreementActivity with an "Agreement" extra that picks which text to show.
 */
package com.melromex.task.ychy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_accounts, et_pass, et_pass_b;
    public TextView tv_getpass, tv_login, tv_next;
    /**
     * Its checked state is read on each click, and the next step is refused while it is unchecked.
     */
    public CheckBox cb_agreement;
    public TextView tv_agreement, tv_agreement2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        iv_back = findViewById(R.id.iv_back);
        et_accounts = findViewById(R.id.et_accounts);
        et_pass = findViewById(R.id.et_pass);
        et_pass_b = findViewById(R.id.et_pass_b);
        tv_getpass = findViewById(R.id.tv_getpass);
        tv_login = findViewById(R.id.tv_login);
        tv_next = findViewById(R.id.tv_next);
        cb_agreement = findViewById(R.id.cb_agreement);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement2 = findViewById(R.id.tv_agreement2);

        iv_back.setOnClickListener(this);
        tv_getpass.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_agreement2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        String username;
        String password;
        String repetition;
        Intent intent;
        // Read at the start of every click, although only the tv_next branch uses it.
        boolean agreement = cb_agreement.isChecked();
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_getpass) {
            intent = new Intent();
            intent.setClass(RegisterActivity.this, GetPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_login) {
            intent = new Intent();
            intent.setClass(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_next) {
            username = et_accounts.getText().toString();
            password = et_pass.getText().toString();
            repetition = et_pass_b.getText().toString();
            // The checks run in a fixed order and stop at the first failure with a toast:
            // agreement, account, password, repeat, then match. For example, an unchecked box with
            // every field empty shows only the agreement message.
            if (!agreement) {
                Toast.makeText(RegisterActivity.this, "请先阅读并同意《隐私协议》和《用户协议》", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(RegisterActivity.this, "请填写账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(RegisterActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(repetition)) {
                Toast.makeText(RegisterActivity.this, "请填写重复密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The comparison is exact and does not trim, so "abc " and "abc" count as different.
            if (!password.equals(repetition)) {
                Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent();
            intent.setClass(RegisterActivity.this, RegisterActivity2.class);
            // RegisterActivity2 reads these extras under the same "username" and "password" keys
            // in its onCreate.
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            startActivity(intent);
        } else if (id == R.id.tv_agreement) {
            intent = new Intent();
            intent.setClass(RegisterActivity.this, AgreementActivity.class);
            // The two agreement links use the same extra key and differ only in the value,
            // "Privacy" or "User".
            intent.putExtra("Agreement", "Privacy");
            startActivity(intent);
        } else if (id == R.id.tv_agreement2) {
            intent = new Intent();
            intent.setClass(RegisterActivity.this, AgreementActivity.class);
            intent.putExtra("Agreement", "User");
            startActivity(intent);
        }
    }
}
