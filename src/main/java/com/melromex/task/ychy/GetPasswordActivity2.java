package com.melromex.task.ychy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GetPasswordActivity2 extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_pass,et_pass_b;
    public TextView tv_regis,tv_login,tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password2);
        iv_back=findViewById(R.id.iv_back);
        et_pass=findViewById(R.id.et_pass);
        et_pass_b=findViewById(R.id.et_pass_b);
        tv_regis=findViewById(R.id.tv_regis);
        tv_login=findViewById(R.id.tv_login);
        tv_ok=findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_regis.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_regis:
                Intent intent1=new Intent();
                intent1.setClass(GetPasswordActivity2.this,RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_login:
                Intent intent4=new Intent();
                intent4.setClass(GetPasswordActivity2.this, LoginActivity.class);
                startActivity(intent4);
                break;
            case R.id.tv_ok:
                break;
        }
    }
}
