/*
 * Edit screen for the email. It pre-fills the field from the User passed as the "user" extra. On
 * OK it sends the text through the base class save, which closes the screen only when the backend
 * answers code 200.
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

public class ModifyEmailActivity extends BaseModifyActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_email;
    public TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);
        iv_back = findViewById(R.id.iv_back);
        et_email = findViewById(R.id.et_email);
        tv_ok = findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // The caller must supply the "user" extra, because its email is read immediately.
        User user = (User) getIntent().getSerializableExtra("user");
        et_email.setText(user.getEmail());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_ok) {
            String email = et_email.getText().toString();
            // Only emptiness is checked. Any other text, whatever its form, is sent as is.
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, "请填写邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            save(service().modifyEmail(cookie(), email));
        }
    }
}
