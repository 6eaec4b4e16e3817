/*
 * Lists three fixed guideline entries, each with an image, title, credit, name and summary, and
 * opens the matching PDF when one is tapped. Item positions follow the order in which onCreateView
 * adds the entries, so onItemClick's position checks must stay in step with that order.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.ShouYeAdapter;
import com.dorlevel.tx.applib.pojo.ShouYePojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouYeFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView shouYeList;
	List<Map<String, Object>> list = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The entries are rebuilt every time the view is created, since nothing is kept in saved
		// state.
		View view = inflater.inflate(R.layout.activity_shou_ye_fragment,
				container, false);
		shouYeList = (ListView) view.findViewById(R.id.shouye_lv);

		List<ShouYePojo> list = new ArrayList<ShouYePojo>();
		list.add(new ShouYePojo(R.drawable.pic1, "中国2型糖尿病防治指南", "长江学者特聘教授", "翁建平",
				"对于指导医护人员及基层医疗服务机构提高糖尿病患者的检出率、管理率、及控制率，预防并发症，以及制定相应的卫生服务政策具有重要意义。"));
		list.add(new ShouYePojo(R.drawable.pic2, "糖尿病诊疗标准", "美国糖尿病协会", "王新军",
				"改进治疗的策略，糖尿病风险增高的分类，糖尿病自我管理教育和支持。"));
		list.add(new ShouYePojo(R.drawable.pic3, "中国血糖监测临床应用指南", "指南执笔专家", "贾伟平",
				"血糖监测是糖尿病管理中的重要组成部分，其结果有助于评估糖尿病患者糖代谢紊乱的程度，制定合理的降糖方案，同时反映降糖治疗的效果并指导治疗方案的调整。"));
		ShouYeAdapter sya = new ShouYeAdapter(getActivity(), list);
		shouYeList.setAdapter(sya);
		shouYeList.setOnItemClickListener(this);
		return view;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each branch sends ACTION_VIEW with the BROWSABLE category and a PDF address, letting the
		// system pick a viewing app; any position beyond 2 does nothing.
		if(position == 0){
			Intent intent = new Intent();    
		    intent.setAction(Intent.ACTION_VIEW);    
		    Uri content_url = Uri.parse("http://www.guides.example/1.pdf");   
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.setData(content_url);    
		    startActivity(intent);
		}else if(position == 1){
			Intent intent = new Intent();    
		    intent.setAction(Intent.ACTION_VIEW);    
		    Uri content_url = Uri.parse("http://www.guides.example/2.pdf");   
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.setData(content_url);    
		    startActivity(intent);
		}else if(position == 2){
			 Intent intent = new Intent();    
		     intent.setAction(Intent.ACTION_VIEW);    
		     Uri content_url = Uri.parse("http://www.guides.example/3.pdf");   
		     intent.addCategory(Intent.CATEGORY_BROWSABLE);
		     intent.setData(content_url);    
		     startActivity(intent);
		}
		
	}
}
