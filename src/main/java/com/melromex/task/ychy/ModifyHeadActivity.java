/*
 * Edit screen for the avatar. It shows the current headImg with Picasso and lets the user pick a
 * new image from the gallery. It then reads the chosen file into memory and uploads it as a
 * multipart part through the base class save.
 */
package com.melromex.task.ychy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melromex.task.ychy.bean.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

public class ModifyHeadActivity extends BaseModifyActivity implements View.OnClickListener {
    public ImageView iv_back, iv_head;
    public TextView tv_select_head, tv_ok;
    /**
     * Content URI of the picked image. It stays null until a pick succeeds, and OK refuses to
     * upload while it is null.
     */
    public Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_head);
        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        tv_select_head = findViewById(R.id.tv_select_head);
        tv_ok = findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_select_head.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        User user = (User) getIntent().getSerializableExtra("user");
        Picasso.get().load(user.getHeadImg()).into(iv_head);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to startActivityForResult below. A cancelled pick,
        // or one without data, keeps the previous uri and preview.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            uri = data.getData();
            iv_head.setImageURI(uri);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_select_head) {
            //从相册选择图片
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } else if (id == R.id.tv_ok) {
            if (uri == null) {
                Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            byte[] bytes;
            try {
                // The whole image is read into a byte array at once, so memory use grows with the
                // file size.
                bytes = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri))).readByteArray();
            } catch (IOException e) {
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), bytes);
            // The part is always named "file" with the filename "head.png", whatever the picked
            // image's real name or format.
            save(service().modifyHead(cookie(), MultipartBody.Part.createFormData("file", "head.png", body)));
        }
    }
}
