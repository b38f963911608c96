/*
 * Edit screen for the nickname. It pre-fills the field from the User's nickName. On OK it rejects
 * empty text and otherwise sends it through save, which closes the screen only when the backend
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

public class ModifyNicknameActivity extends BaseModifyActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_nickname;
    public TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        iv_back = findViewById(R.id.iv_back);
        et_nickname = findViewById(R.id.et_nickname);
        tv_ok = findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        User user = (User) getIntent().getSerializableExtra("user");
        et_nickname.setText(user.getNickName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_ok) {
            String nickname = et_nickname.getText().toString();
            // TextUtils.isEmpty only catches zero length, so a nickname made of spaces passes and
            // is sent.
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
                return;
            }
            save(service().modifyNickname(cookie(), nickname));
        }
    }
}
