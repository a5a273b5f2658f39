/*
 * Lets the user rename a line: the name passed in the "line_name" extra fills an edit field, and
 * confirming a non-empty name returns it under the same key with RESULT_OK and closes the screen.
 */
package com.norravik.app.timer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norravik.R;
import com.norravik.base.BaseActivity;

public class EditLineActivity extends BaseActivity {
    private EditText etName;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_line);

        etName = (EditText) findViewById(R.id.et_line_name);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        String lineName = getIntent().getStringExtra("line_name");
        etName.setText(lineName);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                // An empty field only shows a short toast and keeps the screen open, so the caller
                // never receives an empty name with RESULT_OK.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(EditLineActivity.this, "请输入名字", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("line_name", name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
