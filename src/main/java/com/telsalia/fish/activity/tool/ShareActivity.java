/*
 * Takes title, desc and url from the extras, falling back to the app name, an empty text and a
 * fixed download page. Each button then hands these to one channel. A successful share or copy
 * sets RESULT_OK and finishes. Cancel finishes with no result, and the early returns leave the
 * sheet open.
 */
package com.telsalia.fish.activity.tool;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.base.Tools;

/**
 * Share sheet for a link: "title", "desc", "url" and, for QQ, "QQSchemeUrl". RESULT_OK once the
 * user has shared or copied it.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private String title, desc, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getString(R.string.app_name);
        }
        desc = getIntent().getStringExtra("desc");
        if (desc == null) {
            desc = "";
        }
        url = getIntent().getStringExtra("url");
        if (url == null) {
            url = "https://www.portal.example/plugin.php?id=yz_base:download";
        }
        findViewById(R.id.weChatShare).setOnClickListener(this);
        findViewById(R.id.weChatCircle).setOnClickListener(this);
        findViewById(R.id.QQShare).setOnClickListener(this);
        findViewById(R.id.copyLink).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weChatShare || id == R.id.weChatCircle) {
            // When ShareSDK.canNotShare reports true, the sheet stays open and no result is set.
            if (ShareSDK.canNotShare(this)) {
                return;
            }
            // Platform 0 belongs to the weChatShare button and 1 to weChatCircle. It is set before
            // weChatShareWebpage, which gets the launcher icon as its thumbnail.
            ShareSDK.setPlatform(id == R.id.weChatShare ? 0 : 1);
            ShareSDK.weChatShareWebpage(this, title, desc, url, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        } else if (id == R.id.QQShare) {
            String qqUrl = getIntent().getStringExtra("QQSchemeUrl");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.tencent.mobileqq");
            // The text is three lines: title, desc, then QQSchemeUrl if given, else url. Title "A"
            // with an empty desc gives "A", an empty line, then the link.
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + (qqUrl == null ? url : qqUrl));
            // If no activity in the package named above can take the intent, a toast is shown and
            // the sheet stays open.
            if (!Tools.isValidIntent(this, intent)) {
                Dialog.toast(this, "请先安装QQ客户端！");
                return;
            }
            startActivity(intent);
        } else if (id == R.id.copyLink) {
            Tools.copyData(this, title + " " + url);
        } else {
            // Every other view id, which here is cancel, finishes without setResult.
            finish();
            return;
        }
        // RESULT_OK means a share was started or the text copied, not that the other app completed
        // it.
        setResult(RESULT_OK);
        finish();
    }
}
