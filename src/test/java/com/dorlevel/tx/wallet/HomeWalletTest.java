/*
 * Opens MainActivity under Robolectric with TestServer running and checks the home and wallet
 * tabs. The home tab's guide list shows three entries, and each entry opens a PDF link through an
 * ACTION_VIEW intent. The wallet tab lists transactions, and its withdraw and details buttons
 * start TiXianActivity and CheckDetailsActivity. The details intent is then used to build the
 * details screen, and its four records are checked.
 */
package com.dorlevel.tx.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.CheckDetailsActivity;
import com.dorlevel.tx.activity.MainActivity;
import com.dorlevel.tx.activity.TiXianActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWalletTest {
  private MainActivity main;

  @Before public void open() {
    TestServer.start();
    // setupActivity takes the screen through create, start and resume, so the home tab is already
    // filled when each test starts.
    main = Robolectric.setupActivity(MainActivity.class);
  }

  @After public void settle() {
    TestServer.settle(); // no reply meant for this test reaches the next one's set-up
  }

  @Test public void homeTabListsGuidesAndOpensTheirPdfs() {
    ListView list = main.findViewById(R.id.shouye_lv);
    assertEquals(3, list.getCount());
    View row = list.getChildAt(0);
    assertEquals("中国2型糖尿病防治指南", text(row, R.id.txt_title));
    assertEquals("长江学者特聘教授", text(row, R.id.txt_jianjie));
    assertEquals("翁建平", text(row, R.id.txt_author));
    for (int i = 0; i < 3; i++) {
      // The row view passed is null, so only the position picks the guide; guide i opens the PDF
      // numbered i + 1.
      list.performItemClick(null, i, i);
      Intent view = shadowOf(main).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("http://www.guides.example/" + (i + 1) + ".pdf", view.getDataString());
    }
  }

  @Test public void walletTabListsTransactionsAndOpensWithdrawAndDetails() {
    main.findViewById(R.id.tab_wallet).performClick();
    // The looper must run before the wallet tab's list is in place.
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = main.findViewById(R.id.wallet_lv);
    assertEquals(5, list.getCount());
    assertEquals("拉塞尔购买了一个月的服务", text(list.getChildAt(1), R.id.txt_description));
    assertEquals("+200.00", text(list.getChildAt(1), R.id.txt_amount));

    main.findViewById(R.id.rlt_tixian).performClick();
    // Robolectric only records the started intent, so the test checks its target class instead of
    // a running screen.
    assertEquals(TiXianActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.check_detail).performClick();
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(CheckDetailsActivity.class.getName(), details.getComponent().getClassName());

    // The recorded intent is used to build the details screen, so that screen gets whatever extras
    // the wallet tab put into it.
    CheckDetailsActivity d = Robolectric.buildActivity(CheckDetailsActivity.class, details).setup().get();
    ListView records = d.findViewById(R.id.transaction_records_lv);
    assertEquals(4, records.getCount());
    View row = records.getChildAt(0);
    assertEquals("购买了一周的咨询服务", text(row, R.id.txt_fuwuxiang));
    assertEquals("+10.00", text(row, R.id.txt_price));
    assertEquals("03-26", text(row, R.id.txt_transaction_date));
    assertEquals("交易成功", text(row, R.id.txt_transaction_state));
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}
