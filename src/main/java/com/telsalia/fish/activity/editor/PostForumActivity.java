/*
 * Forum composing screen whose behaviour is picked by the "mode" intent extra: "reply" and
 * "rePost" answer a thread, "group" creates or edits a group's name and intro, and any other mode
 * writes a new thread with image attachments. onCreate sets up the views for the mode and, except
 * for "group", fetches the attachment list. The send button checks login and then validates and
 * posts. An image picked in ImageSelectActivity comes back through onActivityResult, which stores
 * its key and fetches the list again so the matching attachment is selected automatically.
 * addAttach keeps the message text, each entry's flag and the list of chosen ids in step.
 */
package com.telsalia.fish.activity.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.forum.ForumAttachAdapter;
import com.telsalia.fish.activity.forum.ForumAttachData;
import com.telsalia.fish.activity.forum.ViewThreadData;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostForumActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Read once from the intent in onCreate; every later branch (fetching, adapter, posting, send
	 * click) switches on it, so it must be non-null before any of them run.
	 */
	private String mode;

	private TextView picTips;
	private EditText title;
	private EditText text;
	private RecyclerView attachRecycler;

	private ForumAttachData attachData;
	private List<ForumAttachData.ListBean> attachDataList;
	private ForumAttachAdapter attachAdapter;
	/**
	 * Aids of the attachments currently inserted into the message; addAttach adds and removes
	 * them.
	 */
	private List<String> attachList = new ArrayList<>();
	private AlertDialog urlDialog;

	private String fid;
	private String tid;
	private String teamId;
	private String titleStr;
	/**
	 * Key of the last image returned by the picker; the attachment fetch callback reads this field
	 * to choose which entry to select.
	 */
	private String imageOss;

	private UserProfileData userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_forum);
		Function.setStatusBarColor(this, "FULLSCREEN");

		CommonToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setFitsWindows(true);
		toolbar.setStyle("white", "");
		toolbar.setTitle("发布帖子");

		userProfile = ((MyApplication) (getApplication())).getUserProfile();

		// When the extra is missing, no views are bound and no listeners are set, so the screen
		// only shows the error toast.
		mode = getIntent().getStringExtra("mode");
		if (mode != null)
		{
			TextView replyTitle = findViewById(R.id.replyTitle);
			title = findViewById(R.id.title);
			text = findViewById(R.id.text);
			picTips = findViewById(R.id.picTips);

			fid = getIntent().getStringExtra("fid");
			tid = getIntent().getStringExtra("tid");
            titleStr = getIntent().getStringExtra("title");

			TextView sendBtn = findViewById(R.id.sendBtn);
			sendBtn.setOnClickListener(this);

			LinearLayout toolBox = findViewById(R.id.toolBox);
			toolBox.setVisibility(View.GONE);

			switch (mode)
			{
				case "reply":
					toolbar.setTitle("回复评论");
					// titleStr is put inside the HTML string as it is and shown in grey.
					replyTitle.setText(Html.fromHtml("<font color='#999999'>" + titleStr + "</font>"));
					break;

				case "rePost":
					toolbar.setTitle("发表评论");
					replyTitle.setBackgroundColor(Color.parseColor("#ffffff"));
					replyTitle.setPadding(0, 0, 0, 0);
					replyTitle.setText("RE: " + titleStr);
					break;

				case "group":
					replyTitle.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					title.setHint("群名称");
					text.setHint("群介绍");

					// A teamId marks an edit of an existing group: the fields are prefilled from
					// the extras. Without one, the screen creates a new group.
					teamId = getIntent().getStringExtra("teamId");
					if (teamId != null)
					{
						toolbar.setTitle("修改群资料");
						String titleString = getIntent().getStringExtra("title");
						String introString = getIntent().getStringExtra("intro");
						title.setText(titleString);
						text.setText(introString);

						picTips.setVisibility(View.GONE);
						sendBtn.setText("确认修改");
					}
					else
					{
						toolbar.setTitle("创 建 群");
                        picTips.setText(Html.fromHtml("群创建后7天内拉满50人进群，即可永久拥有。<br><br>否则可能会被系统回收！"));
						picTips.setVisibility(View.VISIBLE);
						sendBtn.setText("确认创建");
					}
					break;

				default:
					// Any other mode is treated as a new thread with attachment tools
					toolbar.setTitle(titleStr);
					replyTitle.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					toolBox.setVisibility(View.VISIBLE);

					ImageView setImg = findViewById(R.id.setImg);
					ImageView setUrl = findViewById(R.id.setUrl);
					setImg.setOnClickListener(this);
					setUrl.setOnClickListener(this);

					attachRecycler = findViewById(R.id.attachRecycler);
					attachRecycler.setVisibility(View.VISIBLE);
					attachRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
					break;
			}
			// The argument is not read; in "group" mode the call returns at once, so attachData
			// stays null.
			getForumAttach("");
		}
		else
		{
			Toast.makeText(this, "发布模式错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches this forum's attachment info (tips, hash, list) with fid and mode, then rebuilds the
	 * recycler. The callback reads the imageOss field, not this parameter.
	 */
	private void getForumAttach(String imageOss) {
		if (mode.equals("group")) {
			return;
		}

		Map<String, String> map = new HashMap<>();
		map.put("fid", fid);
		map.put("mode", mode);

		NetUtils.get("https://www.forum-app.example/plugin.php?id=yz_base:common&ac=attach", map, new NetUtils.onDisposeListener() {
			@Override
			public void onSuccess(String response) {
				attachData = JSON.parseObject(response, ForumAttachData.class);
				if (attachData != null) {
					picTips.setText(Html.fromHtml(attachData.getTips()));

                    attachDataList = attachData.getList();
                    // Auto-select the attachment matching the freshly uploaded image
                    String selectedOss = PostForumActivity.this.imageOss;
                    // On the first fetch imageOss is still null, so nothing is selected; after an
                    // upload, each entry whose attachment URL contains the key is passed to
                    // addAttach.
                    if (selectedOss != null && !selectedOss.isEmpty()) {
                        for (int i = 0; i < attachDataList.size(); i++) {
                            if (attachDataList.get(i).getAttachment().contains(selectedOss)) {
                                addAttach(i);
                            }
                        }
                    }
					// Runs after the auto-selection, so the adapter receives the list with the
					// updated flags.
					setAttachAdapter();
				}
			}

            @Override
            public void onBefore(String url) {
            }

			@Override
			public void onFailure(int code) {
				NetError.showError(PostForumActivity.this, code);
			}
		});
	}

	/**
	 * Only "post" mode shows the recycler. The first call creates the adapter and later calls hand
	 * it the new list, so the RecyclerView keeps one adapter.
	 */
	private void setAttachAdapter() {
		if (attachData != null && mode.equals("post")) {
			if (attachAdapter == null) {
				attachAdapter = new ForumAttachAdapter(PostForumActivity.this, attachDataList, "forum");
				attachRecycler.setAdapter(attachAdapter);
			} else {
				attachAdapter.updateRecycler(attachDataList);
			}
		}
	}

	private void postForumAction()
	{
		Map<String,String> map = new HashMap<>();
		map.put("fid", fid);

		String url;
		// Java matches the named cases before default whatever their order, so "reply" and
		// "rePost" never reach the new-thread branch. Any other mode posts a new thread with
		// subject and message.
		switch (mode) {
			default:
				url = "https://www.forum-app.example/api/mobile/index.php?version=4&module=newthread&mobile=2";
				map.put("subject", title.getText().toString());
				map.put("message", text.getText().toString());
				// Every branch sends the logged-in user's formhash, so userProfile and its
				// variables must be loaded; onClick checks this before calling here.
				map.put("formhash", userProfile.getVariables().getFormhash());
				map.put("topicsubmit", "yes");
				break;
			case "rePost":
				url = "https://www.forum-app.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";
				map.put("tid", tid);
				map.put("message", text.getText().toString());
				map.put("formhash", userProfile.getVariables().getFormhash());
				map.put("replysubmit", "yes");
				break;
			case "reply":
				url = "https://www.forum-app.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";
				map.put("tid", tid);
				map.put("message", text.getText().toString());
				// Only a reply to a comment sends noticetrimstr, quoting the replied text in grey
				// inside BBCode quote tags.
				map.put("noticetrimstr", "[quote][color=#999999]" + titleStr + "[/color][/quote]");
				map.put("formhash", userProfile.getVariables().getFormhash());
				map.put("replysubmit", "yes");
				break;
		}

		NetUtils.post(url, map, new NetUtils.onDisposeListener() {
			@Override
			public void onSuccess(String response) {
				Log.d("tips", "PostForumActivity: js" + response);
				ViewThreadData thread = JSON.parseObject(response, ViewThreadData.class);
				if (thread != null) {
					String result = thread.getMessage().getMessageval();
					// The server's messageval code decides the outcome; any code not listed shows
					// the server's own message string.
					switch (result) {
						case "post_newthread_succeed":
						case "post_reply_succeed":
							Dialog.toast(PostForumActivity.this, "发布成功");
							setResult(RESULT_OK);
							finish();
							break;

						// Unlike a direct success, no RESULT_OK is set, so the calling screen gets
						// the default cancelled result.
						case "post_newthread_mod_succeed":
							Dialog.toast(PostForumActivity.this, "发布成功，等待管理审核！");
							finish();
							break;

						// The screen stays open and the balance page opens on top, so the draft is
						// kept for a retry.
						case "credits_policy_lowerlimit_fid":
							Dialog.toast(PostForumActivity.this, "账户余额不足，请先充值！");
							Intent intent = new Intent(PostForumActivity.this, AssetsActivity.class);
							startActivity(intent);
							break;

						default:
							Dialog.toast(PostForumActivity.this, thread.getMessage().getMessagestr());
							break;
					}
				}
			}

			@Override
			public void onBefore(String url) {
			}

			@Override
			public void onFailure(int code) {
				NetError.showError(PostForumActivity.this, code);
			}
		});
	}

	/**
	 * Toggles one entry. Example: with text "Hi" and attachment "a.jpg", a first call gives
	 * "Hi[img]a.jpg[/img]", sets the flag to "1" and adds the aid. A second call removes every
	 * copy of that tag, giving "Hi", sets the flag to "0" and removes one copy of the aid.
	 */
	public void addAttach(int position) {
		String attachUrl = attachDataList.get(position).getAttachment();

		// A null flag counts as not selected.
		if (attachDataList.get(position).getFlag() == null || !attachDataList.get(position).getFlag().equals("1")) {
			attachDataList.get(position).setFlag("1");
			attachList.add(attachDataList.get(position).getAid());
			String newText = text.getText().toString() + "[img]" + attachUrl + "[/img]";
			text.setText(newText);
			// Keeps the cursor at the end after the text is replaced.
			text.setSelection(newText.length());
		} else {
			attachDataList.get(position).setFlag("0");
			attachList.remove(attachDataList.get(position).getAid());
			String replaceText = text.getText().toString().replace("[img]" + attachUrl + "[/img]", "");
			text.setText(replaceText);
			text.setSelection(replaceText.length());
		}
	}

	/**
	 * The dialog is built once on the first call and reused after that; the negative button only
	 * dismisses it.
	 */
	private void setUrlDialog() {
        if (urlDialog == null) {
            View menuView = View.inflate(this, R.layout.dialog_task_step_add, null);
            TextView btnNegative = menuView.findViewById(R.id.negativeButton);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urlDialog.dismiss();
                }
            });

            urlDialog = new AlertDialog.Builder(this).setView(menuView).setCancelable(false).create();
        }
        urlDialog.show();
	}

	/**
	 * Checks the text first and the title second, so if both are empty the focus goes to the
	 * title, the field nearer the top.
	 */
	private void attemptPostForum()
	{
		boolean cancel = false;
		View focusView = null;

		text.setError(null);
		title.setError(null);

		if(TextUtils.isEmpty(text.getText().toString()))
		{
			text.setError("内容不能为空");
			focusView = text;
			cancel = true;
		}

		if(TextUtils.isEmpty(title.getText().toString()))
		{
			title.setError("标题不能为空");
			focusView = title;
			cancel = true;
		}

		// On any error nothing is sent and the last marked field takes the focus.
		if (cancel)
		{
			focusView.requestFocus();
		}
		else
		{
			postForumAction();
		}
	}

	/**
	 * Same checks as attemptPostForum, with group wording. A request is sent only when teamId is
	 * null; in edit mode nothing is sent after the checks pass.
	 */
	private void attemptCreateGroup()
	{
		boolean cancel = false;
		View focusView = null;

		title.setError(null);
		text.setError(null);

		if(TextUtils.isEmpty(text.getText().toString()))
		{
			text.setError("群介绍不能为空");
			focusView = text;
			cancel = true;
		}

		if(TextUtils.isEmpty(title.getText().toString()))
		{
			title.setError("群名称不能为空");
			focusView = title;
			cancel = true;
		}

		if (cancel)
		{
			focusView.requestFocus();
		}
		else if (teamId == null)
		{
			createGroupAction();
		}
	}
	
	private void createGroupAction()
	{
		Map<String, String> map = new HashMap<>();
        map.put("ac", "create");
        map.put("tname", title.getText().toString());
        map.put("intro", text.getText().toString());

		// Posts ac=create with the group name and intro.
		NetUtils.post("https://www.forum-app.example/plugin.php?id=yz_base:apigroup&mobile=2", map, new NetUtils.onDisposeListener() {
			@Override
			public void onSuccess(String response) {
				MessageEntity message = JSON.parseObject(response, MessageEntity.class);
				if(message != null) {
					// "login" opens the login screen and "success" closes this one with RESULT_OK.
					// The toast with the server's message shows for every parsed reply, including
					// those two.
					if (message.getMessageval().equals("login")) {
						Jump.login(PostForumActivity.this);
					} else if (message.getMessageval().equals("success")) {
						setResult(RESULT_OK);
						finish();
					}
					Dialog.toast(PostForumActivity.this, message.getMessagestr());
				}
			}

            @Override
            public void onBefore(String url) {
            }

			@Override
			public void onFailure(int code) {
                NetError.showError(PostForumActivity.this, code);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.setImg:
				// The picker needs the upload hash from the attachment fetch, so until that fetch
				// has succeeded the user only sees a waiting toast.
				if (attachData != null) {
					Intent intent1 = new Intent(this, ImageSelectActivity.class);
					intent1.putExtra("mode", "forum");
					intent1.putExtra("hash", attachData.getHash());
					startActivityForResult(intent1, 0);
				} else {
					Toast.makeText(PostForumActivity.this, "正在获取上传权限...", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.setUrl:
				setUrlDialog();
				break;

			case R.id.sendBtn:
				// A member_uid of "0" is treated like no profile and leads to the login screen.
				if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
					Jump.login(this);
				} else {
					if (mode.equals("group")) {
						attemptCreateGroup();
					} else if (mode.equals("post")) {
						if (fid != null) {
							attemptPostForum();
						} else {
							Toast.makeText(this, "版块不存在", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Replies need both fid and tid and skip the empty-field checks that new
						// threads and groups go through.
						if (fid != null && tid != null) {
							postForumAction();
						} else {
							Toast.makeText(this, "版块或帖子不存在", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the picker started from setImg.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // The key is stored in the field before the fetch, because the fetch callback reads
            // the field to auto-select the new attachment.
            imageOss = data.getStringExtra("imageOss");
            if (imageOss != null && !imageOss.isEmpty()) {
                Log.d("tips", "PostForumActivity: imageOss" + imageOss);
				getForumAttach(imageOss);
			} else {
				Toast.makeText(PostForumActivity.this, "图片选取失败!", Toast.LENGTH_SHORT).show();
			}
        }
    }
}
