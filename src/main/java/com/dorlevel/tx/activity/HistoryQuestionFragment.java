/*
 * Shows a pull-to-refresh list of past questions for the user whose uid and token are stored in
 * the "User" preferences, fetched page by page from the server with the "getquestions" command.
 * Each request goes through a NetTask, which hands its Base reply to MyHandler. The message code
 * says how to apply that reply: 1 puts a fresh adapter on the list (view creation and every
 * resume), 2 clears and refills it (pull-to-refresh), and 3 appends a page (load more). pageNo,
 * recordcount and adapter are shared between the request methods and the handler. loadData
 * advances pageNo as it sends, and fillListData turns load-more off once the list holds
 * recordcount items.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HistoryQuestionFragment extends Fragment implements RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener{
	/**
	 * Next page to request. The request methods send the current value and then increment it, so
	 * after onResume or loadData asks for page 1 it holds 2.
	 */
	private int pageNo = 1;
	private RefreshListView tiwen;
	private int pagesize = 10;
	SharedPreferences sp ;
	private String uid;
	private String token;
	private String userName;
	private String url;
	private HistoryQuestionAdapter adapter;
	/**
	 * Receives every NetTask reply. msg.what is 1 for a view-creation or resume load, 2 for a
	 * refresh and 3 for a load-more, as set by the request methods below.
	 */
	public  MyHandler handler = new MyHandler(this);
	/**
	 * Total item count reported by the server, read on codes 1 and 2. fillListData compares the
	 * adapter's size against it.
	 */
	private int recordcount;
	/**
	 * Most recently decoded page, overwritten by each reply whose result is "1" and whose data is
	 * not JSON null.
	 */
	List<HistoryQuestionsResult> historyQuestion;
	/** 如果Handler中需要context */
	class MyHandler extends Handler {
		WeakReference<HistoryQuestionFragment> mFragment;

		public MyHandler(HistoryQuestionFragment fragment) {
			mFragment = new WeakReference<HistoryQuestionFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected or left its screen, the reply is dropped
			// without any toast.
			final HistoryQuestionFragment fragment = mFragment.get();
			if (fragment != null && fragment.getActivity() != null) {
				Return ret;
				final Base base = (Base) msg.obj;
				// 非JSON内容（如网络不可用时返回的页面）由下面的前缀检查处理
				try {
					// Parsed before the switch so all three codes share ret. A malformed body
					// leaves ret null, and that later shows the failure toast when the body still
					// starts like a JSON object.
					ret = CommonUtil.gson.fromJson(base.content, Return.class);
				} catch (JsonParseException e) {
					ret = null;
				}
				switch (msg.what) {
				case 1:
					// Checks run in this order: HTTP 200, a non-empty body, a body starting with
					// {", then a parsed reply whose data is not JSON null. Only after all of these
					// is result examined.
					if (base.responseCode == 200) {
						if (TextUtils.isEmpty(base.content)) {
							CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
							System.out.println("服务器返回数据为空");
						} else {
							if (base.content.toString().substring(0, 2).equals("{\"")) {
								if (ret == null
										|| JsonNull.INSTANCE
												.equals(ret.data)) {
									CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
									System.out.println("解析的数据为空");
								}else{
									// Result "1" carries the page in data. "0" and "2" only show
									// the server's resultMessage, and any other value is ignored
									// without a toast.
									if ("1".equals(ret.result)) {
										historyQuestion = CommonUtil.gson.fromJson(
												ret.data, new TypeToken<List<HistoryQuestionsResult>>() {
												}.getType());
										recordcount = Integer.parseInt(ret.recordcount);
										if(historyQuestion==null||
												historyQuestion.isEmpty())
										{
												// An empty first page leaves whatever adapter is
												// already set untouched and only shows a toast.
												CommonUtil.showToast(getActivity(), "暂无历史问题");
										}else{
										// The adapter is created here when the first page has
										// items; else fillListData creates it for the first page
										// with items that handlers 2 and 3 get.
										adapter = new HistoryQuestionAdapter(getActivity(), historyQuestion);
										tiwen.setAdapter(adapter);
										}
									}else if("0".equals(ret.result))
									{
										CommonUtil.showToast(getActivity(),ret.resultMessage);
								}else if("2".equals(ret.result))
									{
											CommonUtil.showToast(getActivity(),ret.resultMessage);
									}
						}
					}else
					{
						CommonUtil.showToast(getActivity(), "该网络不可用");
						System.out.println("该网络不可用");
					}
				}
				}else
				{
					CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
					System.out.println("网络返回码错误");
				}
					break;
				// Load-more reply: the page is appended, recordcount keeps its value from the last
				// page-1 reply, and an empty page adds nothing.
				case 3:
					if (base.responseCode == 200) {
						if (TextUtils.isEmpty(base.content)) {
							CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
							System.out.println("服务器返回数据为空");
						} else {
							if (base.content.toString().substring(0, 2).equals("{\"")) {
								if (ret == null
										|| JsonNull.INSTANCE
												.equals(ret.data)) {
									CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
									System.out.println("解析的数据为空");
								}else
								{
								if ("1".equals(ret.result)) {
									historyQuestion = CommonUtil.gson.fromJson(
											ret.data, new TypeToken<List<HistoryQuestionsResult>>() {
											}.getType());
									if(historyQuestion==null||
											historyQuestion.isEmpty()){}
									else{
										fillListData(historyQuestion);
										// fillListData has made adapter non-null by this point, so
										// this notify always has an adapter to call.
										adapter.notifyDataSetChanged();
									}
								}else if("0".equals(ret.result))
								{
									CommonUtil.showToast(getActivity(),ret.resultMessage);
							    }else if("2".equals(ret.result))
								{
									CommonUtil.showToast(getActivity(),ret.resultMessage);
								}
						     }
							}else
							{
								CommonUtil.showToast(getActivity(), "该网络不可用");
								System.out.println("该网络不可用");
							}
						}
					}else
					{
						CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
						System.out.println("网络返回码错误");
					}
					// The pull indicator is stopped on every outcome of codes 2 and 3, including
					// errors. Code 1 does not call stopRefresh.
					tiwen.stopRefresh();
					break;
				// Refresh reply: the adapter's items are replaced by the new page 1. If that page
				// is empty, the old items stay on screen.
				case 2:
					if (base.responseCode == 200) {
						if (TextUtils.isEmpty(base.content)) {
							CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
							System.out.println("服务器返回数据为空");
						} else {
							if (base.content.toString().substring(0, 2).equals("{\"")) {
								if (ret == null
										|| JsonNull.INSTANCE
												.equals(ret.data)) {
									CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
									System.out.println("解析的数据为空");
								}else
								{	
									if ("1".equals(ret.result)) {
									historyQuestion = CommonUtil.gson.fromJson(
											ret.data, new TypeToken<List<HistoryQuestionsResult>>() {
											}.getType());
									// recordcount is taken on every page-1 reply. Load-more then
									// compares the list size against that total. parseInt throws
									// if the field is missing or not numeric.
									recordcount = Integer.parseInt(ret.recordcount);
									if(historyQuestion==null||
											historyQuestion.isEmpty()){}else{
										// adapter is null while no earlier page has had items.
										// fillListData then creates an empty adapter before
										// filling it.
										if (adapter != null) {
											adapter.getList().clear();
										}
										fillListData(historyQuestion);
										adapter.notifyDataSetChanged();
									}
								}else if("0".equals(ret.result))
								{
									CommonUtil.showToast(getActivity(),ret.resultMessage);
							    }else if("2".equals(ret.result))
								{
									CommonUtil.showToast(getActivity(),ret.resultMessage);
								}
							   }
							}else
							{
								CommonUtil.showToast(getActivity(), "该网络不可用");
								System.out.println("该网络不可用");
							}
						}
					}else
					{
						CommonUtil.showToast(getActivity(), "获取历史提问列表失败");
						System.out.println("网络返回码错误");
					}
					tiwen.stopRefresh();
					break;
				}
			}
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_history_question, container, false);
		tiwen = (RefreshListView)view.findViewById(R.id.tiwen);
		// uid and token from the private "User" preferences are sent with every request.
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		
        uid = sp.getString("uid", "");
        token = sp.getString("token", "");
        userName = sp.getString("currentUsername", "");
        url = sp.getString("headpath", "");
        ClientParams params = new ClientParams();
		// pageNo is sent here without being advanced; onResume and loadData move it on.
		params.params= "jsondata={\"command\":\"getquestions\",\"data\":{\"uid\":\""+uid+"\",\"token\":\""+token+"\",\"type\":\"0\",\"pageNO\":\""+pageNo+"\",\"pageSize\":\""+pagesize+"\"}}";
			System.out.println("获取提问列表--"+params);
	       new NetTask(handler.obtainMessage(1), params).execute();
		tiwen.setOnRefreshListViewListener(this);
		tiwen.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onRefresh() {
		// Reset so that loadData asks for page 1 and, with pageNo then at 2, picks code 2.
		pageNo = 1;
		loadData(handler.obtainMessage(2));
	}
	@Override
	public void onLoadMore() {
		loadData(handler.obtainMessage(3));
	}
	private void loadData(Message msg)
	{
		tiwen.startLoadMoreDisplay();
		ClientParams params = new ClientParams();
		// Post-increment: the request carries the old pageNo, and the field then moves on by one.
		// For example, refresh sets 1, the body says pageNO 1 and pageNo becomes 2; the next
		// load-more sends 2 and leaves 3.
		params.params= "jsondata={\"command\":\"getquestions\",\"data\":{\"uid\":\""+uid+"\",\"token\":\""+token+"\",\"type\":\"0\",\"pageNO\":\""+ pageNo++ +"\",\"pageSize\":\""+pagesize+"\"}}";
		System.out.println("获取提问列表--"+params);
		// pageNo is 2 only right after a page-1 request, so this picks code 2 for a refresh and
		// code 3 for every later page.
		if(pageNo == 2) {
			new NetTask( handler.obtainMessage(2),params).execute();

		}else{
			new NetTask( handler.obtainMessage(3),params).execute();

		}
	}
	/**
	 * Appends a page to the adapter's list, creating an empty adapter on first use, and switches
	 * load-more on or off against recordcount. Callers notify the adapter afterwards.
	 */
	private void fillListData(List<HistoryQuestionsResult> historyQuestion){
		if (adapter == null) { // no page had items yet
			adapter = new HistoryQuestionAdapter(getActivity(), new ArrayList<HistoryQuestionsResult>());
			tiwen.setAdapter(adapter);
		}
		List<HistoryQuestionsResult> adapterList = adapter.getList();
		adapterList.addAll(historyQuestion);
		// Example with recordcount 23 and pagesize 10: sizes 10 and 20 keep load-more on, and the
		// third page brings the size to 23, which turns it off. A recordcount of 0 turns it off at
		// once.
		if (adapterList.size() >= recordcount) {
			tiwen.setPullLoadEnable(false);
		}else{
			tiwen.setPullLoadEnable(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("\u5373\u4fbf\u7684\u8bf4\u6cd5\u5f53\u641c\u7d22\u5927\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u53d1\u751f\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876");
		sp = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		uid = sp.getString("uid", "");
		token = sp.getString("token", "");
		// Every resume reloads page 1 through handler 1, which builds a new adapter, and leaves
		// pageNo at 2 for load-more. It also re-reads the credentials, since they may have changed
		// while the fragment was paused.
		pageNo = 1;
		ClientParams params = new ClientParams();
		params.params= "jsondata={\"command\":\"getquestions\",\"data\":{\"uid\":\""+uid+"\",\"token\":\""+token+"\",\"type\":\"0\",\"pageNO\":\""+ pageNo++ +"\",\"pageSize\":\""+pagesize+"\"}}";
		System.out.println("获取提问列表--"+params);
		new NetTask(handler.obtainMessage(1), params).execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),QuestionAnswerActivity.class);
		// getItemAtPosition must return the question id as a String here, or the cast throws
		// ClassCastException.
		String questionid = (String) parent.getItemAtPosition(position);
		intent.putExtra("questionid",questionid);
		startActivity(intent);
	}
}
