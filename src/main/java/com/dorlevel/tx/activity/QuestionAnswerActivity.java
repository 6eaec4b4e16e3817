/*
 * Shows one question with its answers and lets the user post an answer that may contain emoji.
 * onCreate reads uid and token from the "User" preferences and questionid from the intent, builds
 * the views, and sends a getquestion request whose reply reaches the handler as message 1, which
 * fills the header views and the answer list. The reply button sends a setanswer request answered
 * as message 2; on success the asker gets a chat notice, the input and emoji panel are reset, and
 * getquestion is sent again so the list refreshes. The emoji panel is a two-page ViewPager of
 * grids whose taps insert a smiley or delete text at the cursor.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.ExpressionAdapter;
import com.dorlevel.tx.adapter.ExpressionPagerAdapter;
import com.dorlevel.tx.adapter.QuestionAnswerAdapter;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CircleImageView;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.entity.QuestionAnswerData;
import com.dorlevel.tx.entity.QuestionAnswerResult;
import com.dorlevel.tx.utils.SmileUtils;
import com.dorlevel.tx.widget.ExpandGridView;
import com.lidroid.xutils.BitmapUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak is suppressed because the handler below is an anonymous inner subclass that keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class QuestionAnswerActivity extends Activity implements
		View.OnClickListener {
	// 定义控件
	private EditText pinglun_edittext; // 输入框
	private RelativeLayout rel_content;
	private ImageView biaoqing_bai; // 表情关闭
	private ImageView biaoqing_hui;// 表情打开
	private TextView send;// 回复按钮
	private LinearLayout ll_biaoqing;// 表情盒子
	private List<String> reslist;
	private CircleImageView avatar;// 头像
	private TextView userName;// 用户名
	private TextView title;// 标题 问题
	private TextView type;// 类型
	private TextView time;// 时间
	private TextView content;// 问题详情
	private MyListView pinglun_listview;// 问答列表
	private ViewPager expressionViewpager;// 表情显示界面

	private String uid;
	private String token;
	private String questionid;
	/**
	 * Stays null until a message 1 reply parses, so message 2 checks it before sending the chat
	 * notice.
	 */
	private QuestionAnswerResult questionAnswer;
	// 定义问答列表
	private List<QuestionAnswerData> list;
	private QuestionAnswerAdapter adapter;
	/**
	 * Static, so it is shared by every instance and holds whichever conversation sendText used
	 * last.
	 */
	private static EMConversation conversation;

	// 定义Hanlder机制
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// msg.obj is the Base that NetTask delivers, and the handler, built while the activity is
		// constructed, runs this on the main thread so it may touch views. Both cases apply the
		// same checks in order: status 200, non-empty content, content starting with an opening
		// brace and quote, then a parsed Return whose data is not JSON null.
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			// 解析数据；非JSON内容（如错误页面）由下面的检查处理
			Return r;
			// Parsing happens before the switch so a body that is not valid JSON leaves r null and
			// ends in the "parsed data empty" branch instead of throwing.
			try {
				r = CommonUtil.gson.fromJson(base.content, Return.class);
			} catch (JsonParseException e) {
				r = null;
			}
			switch (msg.what) {
			case 1:
				if (base.responseCode != 200) {
					CommonUtil.showToast(QuestionAnswerActivity.this, "获取提问详情失败");
					System.out.println("网络返回码错误");
				} else if (TextUtils.isEmpty(base.content)) {
					CommonUtil.showToast(QuestionAnswerActivity.this, "获取提问详情失败");
					System.out.println("服务器返回数据为空");
				} else if (base.content.toString().substring(0, 2)
						.equals("{\"")) {
					if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
						// Only result "1" fills the screen; "0" and "2" show the server's
						// resultMessage, and any other value does nothing.
						if ("1".equals(r.result)) {
							questionAnswer = CommonUtil.gson.fromJson(r.data,
									QuestionAnswerResult.class);
							if (questionAnswer != null) {
								// 获取问答列表
								list = CommonUtil.gson.fromJson(
										questionAnswer.answerdata,
										new TypeToken<List<QuestionAnswerData>>() {
										}.getType());
								// 给ListView设置适配器
								if (null != list && !list.isEmpty()) {
									adapter = new QuestionAnswerAdapter(
											QuestionAnswerActivity.this, list);
									pinglun_listview.setAdapter(adapter);
								}
								// 设置头像
								BitmapUtils bitmapUtils = new BitmapUtils(
										QuestionAnswerActivity.this);
								bitmapUtils.display(avatar,
										questionAnswer.headpath);
								// 设置用户名
								if (questionAnswer.notename != null
										&& !TextUtils
												.isEmpty(questionAnswer.notename)) {
									userName.setText(questionAnswer.notename);
								} else {
									userName.setText(questionAnswer.nick);
								}
								// 设置提问类型
								switch (Integer
										.parseInt(questionAnswer.type)) {
								case 0:
									type.setText("糖尿病类型：I型糖尿病");
									break;
								case 1:
									type.setText("糖尿病类型：II型糖尿病");
									break;
								case 2:
									type.setText("糖尿病类型：妊娠糖尿病");
									break;
								case 3:
									type.setText("糖尿病类型：特殊类型糖尿病");
									break;
								case 4:
									type.setText("糖尿病类型：运动饮食");
									break;
								case 5:
									type.setText("糖尿病类型：其他");
									break;
								}
								// 设置问题标题
								title.setText(questionAnswer.title);
								// 设置时间
								time.setText(questionAnswer.date);
								// 设置问题详情
								content.setText(questionAnswer.content);
							} else {
								// The reply said success but its data did not parse into a
								// question, so the server's message is shown instead.
								CommonUtil.showToast(
										QuestionAnswerActivity.this,
										r.resultMessage);
							}
						} else if ("0".equals(r.result)) {
							CommonUtil.showToast(QuestionAnswerActivity.this,
									r.resultMessage);
						} else if ("2".equals(r.result)) {
							CommonUtil.showToast(QuestionAnswerActivity.this,
									r.resultMessage);
						}
					} else {
						CommonUtil.showToast(QuestionAnswerActivity.this,
								"获取提问详情失败");
						System.out.println("解析的数据为空");
					}
				} else {
					CommonUtil.showToast(QuestionAnswerActivity.this, "该网络不可用");
					System.out.println("该网络不可用");
				}
				break;
			case 2:
				// Handles the reply to setanswer sent from the reply button, with the same checks
				// as message 1.
				if (base.responseCode != 200) {
					CommonUtil.showToast(QuestionAnswerActivity.this, "获取提问详情失败");
					System.out.println("网络返回码错误");
				} else if (TextUtils.isEmpty(base.content)) {
					System.out.println("服务器返回内容-- " + base.content);
					CommonUtil.showToast(QuestionAnswerActivity.this, "获取提问详情失败");
					System.out.println("服务器返回数据为空");
				} else if (base.content.toString().substring(0, 2)
						.equals("{\"")) {
					if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
						// After a successful answer the asker gets a chat notice (once the question
						// has loaded), the input and emoji panel are reset, and the question is
						// fetched again with message 1 so the new answer appears in the list.
						if ("1".equals(r.result)) {
							if (questionAnswer != null) {
								// The notice goes to askname, so it is skipped when the question
								// has not loaded yet.
								sendText("我已回答了您的问题，点击进入提问列表！", questionAnswer.askname);
							}
							// 清除回答界面
							pinglun_edittext.setText("");
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pinglun_edittext
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Puts the emoji controls back in their closed state, the same three
							// settings used by onBackPressed and the close icon.
							ll_biaoqing.setVisibility(View.GONE);
							biaoqing_hui.setVisibility(View.VISIBLE);
							biaoqing_bai.setVisibility(View.GONE);
							// 重新加载问答详情界面
							ClientParams params = new ClientParams();
							params.params = "jsondata={\"command\":\"getquestion\","
									+ "\"data\":{\"uid\":\""
									+ uid
									+ "\",\"token\":\""
									+ token
									+ "\",\"questionid\":\""
									+ questionid
									+ "\"}}";
							System.out.println("提问详情参数--" + params);
							// A fresh message is obtained for each request because a Message is
							// handed to NetTask and cannot be reused once dispatched.
							new NetTask(handler.obtainMessage(1), params)
									.execute();
						} else if ("0".equals(r.result)) {
							CommonUtil.showToast(QuestionAnswerActivity.this,
									r.resultMessage);
						} else if ("2".equals(r.result)) {
							CommonUtil.showToast(QuestionAnswerActivity.this,
									r.resultMessage);
						}
					} else {
						CommonUtil.showToast(QuestionAnswerActivity.this,
								"获取提问详情失败");
						System.out.println("解析的数据为空");
					}
				} else {
					CommonUtil.showToast(QuestionAnswerActivity.this, "该网络不可用");
					System.out.println("该网络不可用");
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_answer);
		// 获取Uid和token
		SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
		// Both default to an empty string when nothing was saved, and the request is still sent
		// with those values.
		uid = sp.getString("uid", "");
		token = sp.getString("token", "");
		// 获取传过来的questionid
		questionid = getIntent().getStringExtra("questionid");
		// 控件初始化
		init();
		// 网络请求
		ClientParams params = new ClientParams();
		// With uid "7", token "abc" and questionid "12" this produces
		// jsondata={"command":"getquestion","data":{"uid":"7","token":"abc","questionid":"12"}}.
		params.params = "jsondata={\"command\":\"getquestion\","
				+ "\"data\":{\"uid\":\"" + uid + "\",\"token\":\"" + token
				+ "\",\"questionid\":\"" + questionid + "\"}}";
		System.out.println("提问详情参数--" + params);
		// The reply is handled by case 1 of the handler.
		new NetTask(handler.obtainMessage(1), params).execute();

	}

	// 初始化
	private void init() {
		// 前景选中表情按钮
		biaoqing_hui = (ImageView) findViewById(R.id.iv_emoticons_checked);
		biaoqing_hui.setOnClickListener(this);
		// 前景未选中表情按钮
		biaoqing_bai = (ImageView) findViewById(R.id.iv_emoticons_nochecked);
		biaoqing_bai.setOnClickListener(this);
		// 表情盒子
		ll_biaoqing = (LinearLayout) findViewById(R.id.ll_face_container);
		pinglun_edittext = (EditText) findViewById(R.id.pinglun_edittext);
		pinglun_edittext.setOnClickListener(this);
		// 问题内容布局
		rel_content = (RelativeLayout) findViewById(R.id.wenti_content);
		rel_content.setOnClickListener(this);
		// 头像
		avatar = (CircleImageView) findViewById(R.id.avatar);
		// 用户名
		userName = (TextView) findViewById(R.id.username);
		// 问题
		title = (TextView) findViewById(R.id.question);
		// 问题类型
		type = (TextView) findViewById(R.id.tangniaobingleixing);
		// 时间
		time = (TextView) findViewById(R.id.time);
		// 问题详情
		content = (TextView) findViewById(R.id.content);
		// 问答列表
		pinglun_listview = (MyListView) findViewById(R.id.pinglun_listview);
		// 发送
		send = (TextView) findViewById(R.id.huifu);
		send.setOnClickListener(this);
		// 表情展示界面
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		// 表情布局
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	// 单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening the panel also hides the keyboard so the panel and keyboard are not shown
		// together.
		case R.id.iv_emoticons_checked:
			ll_biaoqing.setVisibility(View.VISIBLE);
			biaoqing_bai.setVisibility(View.VISIBLE);
			biaoqing_hui.setVisibility(View.INVISIBLE);
			// 隐藏键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pinglun_edittext
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.iv_emoticons_nochecked:
			ll_biaoqing.setVisibility(View.GONE);
			biaoqing_hui.setVisibility(View.VISIBLE);
			biaoqing_bai.setVisibility(View.GONE);
			break;
		// Tapping the input closes the panel so the keyboard can take its place.
		case R.id.pinglun_edittext:
			ll_biaoqing.setVisibility(View.GONE);
			break;
		// Tapping the question area dismisses both the emoji panel and the keyboard.
		case R.id.wenti_content:
			ll_biaoqing.setVisibility(View.GONE);
			// 隐藏键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pinglun_edittext
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.huifu:
			// Input that is empty or only whitespace is rejected with a toast.
			if (!"".equals(pinglun_edittext.getText().toString().trim())
					&& pinglun_edittext.getText().toString().trim() != null) {
				// Backslashes are escaped before quotes so the added escapes are not doubled;
				// input He said "hi" is sent as He said \"hi\".
				ClientParams params = new ClientParams();
				// 转义输入内容中的反斜杠和引号，保证 JSON 结构完整
				params.params = "jsondata={\"command\":\"setanswer\","
						+ "\"data\":{\"uid\":\"" + uid + "\",\"token\":\""
						+ token + "\",\"questionid\":\"" + questionid
						+ "\",\"content\":\""
						+ pinglun_edittext.getText().toString().trim()
								.replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\",\"type\":\"0\",\"touid\":\"" + uid + "\"}}";
				System.out.println("提问详情参数--" + params);
				// The reply is handled by case 2 of the handler.
				new NetTask(handler.obtainMessage(2), params).execute();
			} else {
				Toast.makeText(QuestionAnswerActivity.this, "输入的内容不能为空", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	// 初始化布局
	private View getGridChildView(int page) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// Page 1 takes indices 0 to 19, page 2 index 20 to the end; any other page value yields a
		// grid with only the delete key.
		if (page == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (page == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// The delete key is added last, so page 1 has 21 cells and page 2 has 16.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Any other name is read by reflection as a public static field of SmileUtils,
					// for example ee_3 reads SmileUtils.ee_3, and its String value is turned into
					// smiley text and appended to the input.
					if (filename != "delete_expression") { // 不是删除键，显示表情

						Class<?> clz = Class
								.forName("com.dorlevel.tx.utils.SmileUtils");
						Field field = clz.getField(filename);
						pinglun_edittext.append(SmileUtils.getSmiledText(
								QuestionAnswerActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(pinglun_edittext.getText())) {

							int selectionStart = pinglun_edittext
									.getSelectionStart();// 获取光标的位置
							// With the cursor at 0 there is nothing before it, so nothing is
							// deleted.
							if (selectionStart > 0) {
								String body = pinglun_edittext.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// If the text from the last "[" up to the cursor is a known smiley
								// key the whole key is removed; otherwise, or with no "[", only
								// the one character before the cursor is removed.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr
											.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										pinglun_edittext.getEditableText()
												.delete(i, selectionStart);
									else
										pinglun_edittext.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									pinglun_edittext.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	/**
	 * 初始化表情
	 */
	public List<String> getExpressionRes(int count) {
		// Builds names ee_1 up to ee_count, so a count of 0 gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * Takes a View so it can serve as a click handler; it simply closes the screen.
	 */
	public void back(View v) {
		finish();
	}

	// 重写物理按键返回方法
	@Override
	public void onBackPressed() {
		// 表情布局可见时先隐藏表情布局
		if (ll_biaoqing.getVisibility() == View.VISIBLE) {
			ll_biaoqing.setVisibility(View.GONE);
			biaoqing_hui.setVisibility(View.VISIBLE);
			biaoqing_bai.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            消息内容
	 */
	private void sendText(String content, String toUserName) {
		// Empty content sends nothing and leaves the activity result unchanged.
		if (content.length() > 0) {
			// 创建一条文本消息，content 为消息文字内容
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// 设置消息 body
			TextMessageBody txtBody = new TextMessageBody(content);
			// The message gets its body and receiver before it is added to the local conversation
			// and sent.
			message.addBody(txtBody);
			// 设置消息接收方
			message.setReceipt(toUserName);
			// 获取与接收方的会话
			conversation = EMChatManager.getInstance().getConversation(toUserName);
			// 将消息加入当前会话
			conversation.addMessage(message);
			// The callback only logs success; errors and progress are ignored.
			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							Log.e("成功", "成功");
						}

						@Override
						public void onError(int code, String error) {

						}

						@Override
						public void onProgress(int progress, String status) {

						}
					});
			// Set right after the send call returns, without waiting for the callback, so the
			// caller sees RESULT_OK whether or not delivery later succeeds.
			setResult(RESULT_OK);
		}

	}
}
