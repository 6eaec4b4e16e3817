/*
 * Shows the signed-in user's past questions as a paged, pull-to-refresh list and opens one when it
 * is tapped. The user id and token are read from the "User" preferences in onCreate and go into a
 * JSON "getquestions" request that NetTask sends. Replies return to MyHandler as one of three
 * message kinds: 1 for the first load, 2 when page 1 is fetched again and replaces the list, and 3
 * when a later page is appended. pageNo is shared state: loadData sends its current value and then
 * advances it. The handler cases pass each page to fillListData, which grows the adapter's list
 * and turns further loading on or off against the server's recordcount.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.HistoryQuestionAdapter;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.entity.HistoryQuestionsResult;
import com.dorlevel.tx.refreshlistview.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类描述： 历史提问页面
 */
public class HistoryQuestionActivity extends BaseActivity implements RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener {
	private RefreshListView tiwen;
	private HistoryQuestionAdapter adapter;
	/**
	 * Page number that the next loadData call will request; loadData advances it after each
	 * request, and onRefresh and onResume put it back to 1.
	 */
	private int pageNo = 1;
	private int pagesize = 10;
	private String token;
	private String userName;
	private String url;
	private String uid;
	SharedPreferences sp;
	/**
	 * Holds the most recently decoded page only; each successful reply overwrites it rather than
	 * adding to it.
	 */
	List<HistoryQuestionsResult> historyQuestion;
	public MyHandler handler = new MyHandler(this);
	/**
	 * Total count the server reported in the last kind-2 reply; it stays 0 until such a reply
	 * arrives.
	 */
	private int recordcount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_question);
		//实例化控件
		tiwen=(RefreshListView)findViewById(R.id.tiwen);
		//获取登录用户信息
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// These values are read only once, and later requests from refresh, load-more and onResume
		// reuse them; a missing key yields an empty string.
		uid = sp.getString("uid", "");
		token = sp.getString("token", "");
		userName = sp.getString("currentUsername", "");
		url = sp.getString("headpath", "");
		//加载数据
		ClientParams params = new ClientParams();
		// The first fetch sends page 1 without advancing pageNo. Its reply goes to case 1,
		// which creates the adapter when the page has items.
		params.params = "jsondata={\"command\":\"getquestions\",\"data\":{\"uid\":\"" + uid + "\",\"token\":\"" + token
				+ "\",\"type\":\"0\",\"pageNO\":\"" + pageNo + "\",\"pageSize\":\"" + pagesize + "\"}}";
		System.out.println("获取提问列表--" + pageNo);
		new NetTask(handler.obtainMessage(1), params).execute();
		
		//设置上拉下拉接口
		tiwen.setOnRefreshListViewListener(this);
		tiwen.setOnItemClickListener(this);
	}
	//刷新数据
	@Override
	public void onRefresh() {
		// Resetting to 1 makes loadData request the first page and label the reply kind 2, so the
		// current list is replaced.
		pageNo =1;
		loadData(handler.obtainMessage(2));
	}
	//加载更多数据
	@Override
	public void onLoadMore() {
		// Requests pageNo as it stands, which is 2 after the first page, so the reply comes back
		// as kind 3 and is appended.
		loadData(handler.obtainMessage(3));
	}
	/**
	 * The reply kind is chosen from pageNo after its post-increment: 2 when page 1 was just
	 * requested, 3 otherwise. For example, pageNo 1 sends page 1, becomes 2 and picks kind 2;
	 * pageNo 3 sends page 3, becomes 4 and picks kind 3.
	 */
	private void loadData(Message msg){
		// The load-more indicator is shown before every request, refreshes included.
		tiwen.startLoadMoreDisplay();
		ClientParams params = new ClientParams();
		params.params = "jsondata={\"command\":\"getquestions\",\"data\":{\"uid\":\"" + uid + "\",\"token\":\"" + token
				+ "\",\"type\":\"0\",\"pageNO\":\"" + pageNo++ + "\",\"pageSize\":\"" + pagesize + "\"}}";
		// pageNo has already advanced, so one is subtracted to log the page actually sent.
		System.out.println("获取提问列表--" + (pageNo - 1));
		if(pageNo==2){
			new NetTask(handler.obtainMessage(2), params).execute();				
		}else{
			new NetTask(handler.obtainMessage(3), params).execute();	
		}
	}

	@Override
	public void back(View v) {
		// Closes the screen without setting a result.
		this.finish();
	}
	
	/**
	 * Holds the activity only weakly so that a pending reply does not keep a finished activity in
	 * memory; if the activity has been collected, the reply is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<HistoryQuestionActivity> mActivity;
		public MyHandler(HistoryQuestionActivity activity) {
			mActivity = new WeakReference<HistoryQuestionActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			HistoryQuestionActivity activity = mActivity.get();
			if (activity != null) {
				Base base = (Base) msg.obj;
				Return ret;
				// 非JSON内容（如错误页面）由下面的前缀检查处理
				try {
					// Parsing is done once, before the switch, so every case shares ret; a null
					// ret ends in the generic failure toast.
					ret = CommonUtil.gson.fromJson(base.content,
							Return.class);
				} catch (JsonParseException e) {
					ret = null;
				}
				switch (msg.what) {
				// Kind 1 answers the request made in onCreate. It neither sets recordcount nor
				// stops the refresh indicator, and it hands the decoded page straight to a new
				// adapter instead of going through fillListData.
				case 1:
					if (base.responseCode != 200) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("网络返回码错误");
					} else if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("服务器返回数据为空");
					} else if (!base.content.toString().substring(0, 2)
							.equals("{\"")) {
						CommonUtil.showToast(activity, "该网络不可用");
						System.out.println("该网络不可用");
					} else {
						// A result of "1" means success with a data array, and "0" and "2" show
						// the server's message; any other result shows nothing.
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {
								activity.historyQuestion = CommonUtil.gson.fromJson(
										ret.data,
										new TypeToken<
												List<HistoryQuestionsResult>>() {
										}.getType());
								if (null == activity.historyQuestion
										|| activity.historyQuestion.isEmpty()) {
									CommonUtil.showToast(activity, "暂无历史问题");
								} else {
									activity.adapter = new HistoryQuestionAdapter(activity,activity.historyQuestion);
									activity.tiwen.setAdapter(activity.adapter);
								}
							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							}
						} else {
							CommonUtil.showToast(activity, "获取历史提问列表失败");
							System.out.println("解析的数据为空");
						}
					}
					break;
				// Kind 3 appends a later page, and an empty page changes nothing; the refresh
				// indicator is stopped whatever the outcome.
				case 3:
					if (base.responseCode != 200) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("网络返回码错误");
					} else if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("服务器返回数据为空");
					} else if (!base.content.toString().substring(0, 2)
							.equals("{\"")) {
						CommonUtil.showToast(activity, "该网络不可用");
						System.out.println("该网络不可用");
					} else {
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {
								activity.historyQuestion = CommonUtil.gson.fromJson(
										ret.data,
										new TypeToken<
												List<HistoryQuestionsResult>>() {
										}.getType());
								if (null == activity.historyQuestion
										|| activity.historyQuestion.isEmpty()) {
									
								} else {
									// fillListData also rechecks the total, so load-more is
									// switched off once the appended rows reach recordcount.
									activity.fillListData(activity.historyQuestion);
									activity.adapter.notifyDataSetChanged();
								}
							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							}
						} else {
							CommonUtil.showToast(activity, "获取历史提问列表失败");
							System.out.println("解析的数据为空");
						}
					}
					activity.tiwen.stopRefresh();
					break;
				// Kind 2 replaces the list with page 1 and records the server's total, which later
				// kind-3 appends are checked against.
				case 2:
					if (base.responseCode != 200) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("网络返回码错误");
					} else if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(activity, "获取历史提问列表失败");
						System.out.println("服务器返回数据为空");
					} else if (!base.content.toString().substring(0, 2)
							.equals("{\"")) {
						CommonUtil.showToast(activity, "该网络不可用");
						System.out.println("该网络不可用");
					} else {
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {
								activity.historyQuestion = CommonUtil.gson.fromJson(
										ret.data,
										new TypeToken<
												List<HistoryQuestionsResult>>() {
										}.getType());
								// The total arrives as a string and is stored even when the page
								// itself is empty.
								activity.recordcount = Integer.parseInt(ret.recordcount);
								if (null == activity.historyQuestion
										|| activity.historyQuestion.isEmpty()) {
									
								} else {
									// The list is replaced; before any page had items,
									// fillListData builds the adapter.
									if(activity.adapter != null){
										activity.adapter.getList().clear();
									}
									activity.fillListData(activity.historyQuestion);
									activity.adapter.notifyDataSetChanged();
								}
							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(activity, ret.resultMessage);
							}
						} else {
							CommonUtil.showToast(activity, "获取历史提问列表失败");
							System.out.println("解析的数据为空");
						}
					}
					activity.tiwen.stopRefresh();
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Appends to the list that the adapter returns and compares its size to recordcount. With
	 * recordcount 23 and pages of 10, sizes 10 and 20 keep load-more on, and 23 turns it off.
	 * While recordcount is still 0, any fill turns load-more off, since every size is at least 0.
	 */
	private void fillListData(List<HistoryQuestionsResult> historyQuestion){
		if (adapter == null) { // no page had items yet
			adapter = new HistoryQuestionAdapter(this, new ArrayList<HistoryQuestionsResult>());
			tiwen.setAdapter(adapter);
		}
		List<HistoryQuestionsResult> adapterList = adapter.getList();
		adapterList.addAll(historyQuestion);
		if (adapterList.size() >= recordcount) {
			tiwen.setPullLoadEnable(false);
		}else{
			tiwen.setPullLoadEnable(true);
		}
	}
	@Override
	public void onResume() {
		// Each time the screen becomes visible, including the first start right after onCreate's
		// request, page 1 is fetched again as kind 2 and the list is rebuilt.
		pageNo =1;
		loadData(handler.obtainMessage(2));
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,QuestionAnswerActivity.class);
		// The item the list reports at the tapped position is cast to a String and passed to
		// QuestionAnswerActivity as the question id.
		String questionid = (String) parent.getItemAtPosition(position);
		intent.putExtra("questionid", questionid);
		startActivity(intent);
		
	}
}
