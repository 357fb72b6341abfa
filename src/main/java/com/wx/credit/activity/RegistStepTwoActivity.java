/*
 * Second step of a registration flow: it receives the account, verification code and password from
 * the launching Intent, collects name, ID number and card number, checks them when the next button
 * is tapped, and forwards all six values as extras to RegistStepThreeActivity.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.util.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist_step_two)
public class RegistStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.etUserName)
    EditText etUserName;
    @ViewInject(R.id.indentityNo)
    EditText indentityNo;
    @ViewInject(R.id.etCardNbr)
    EditText etCardNbr;

    String pAccount, pVercode, pPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the injected view fields and the click handler; the fields stay null until this
        // runs, so it must precede the title assignment.
        x.view().inject(this);

        tvTitle.setText("客户资料");

        // Missing extras come back null and are forwarded unchanged to the next step.
        pAccount = getIntent().getStringExtra("pAccount");
        pVercode = getIntent().getStringExtra("pVercode");
        pPwd = getIntent().getStringExtra("pPwd");
    }

    @Event(value = {R.id.next}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                jumpNext();
                break;
        }
    }


    /**
     * Checks run in order and stop at the first failure, showing only that message; the next
     * screen starts only when all three pass.
     */
    public void jumpNext() {
        String pUserName = etUserName.getText().toString().trim();
        if (pUserName.length() == 0) {
            CommonUtil.getInstance().showMessage(activity, "请输入正确的姓名");
        } else {
            String indentity = indentityNo.getText().toString().trim();
            // The ID number is judged by trimmed length alone: 15 or 18 characters pass, so 17 is
            // rejected while 18 arbitrary characters are accepted.
            if (indentity.length() != 15 && indentity.length() != 18) {
                CommonUtil.getInstance().showMessage(activity, "请输入正确的身份证号码");
            } else {

                // Not trimmed, so whitespace-only input passes the empty check and is forwarded as
                // typed.
                String cardNbr = etCardNbr.getText().toString();
                if (cardNbr.length() == 0) {
                    CommonUtil.getInstance().showMessage(activity, "请输入正确的卡号");
                } else {
                    Intent intent = new Intent(this, RegistStepThreeActivity.class);
                    intent.putExtra("pAccount", pAccount);
                    intent.putExtra("pVercode", pVercode);
                    intent.putExtra("pPwd", pPwd);
                    intent.putExtra("pUserName", pUserName);
                    intent.putExtra("indentity", indentity);
                    intent.putExtra("cardNbr", cardNbr);
                    startActivity(intent);
                }
            }
        }
    }
}
