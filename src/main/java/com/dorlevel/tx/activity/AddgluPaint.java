/*
 * Draws a circular blood-glucose gauge and turns a tap on its centre into a Bluetooth connection
 * flow. The reading lives in the static xueTang, written through setProgress, and onDraw turns it
 * into a coloured arc and a centre label; zero means no reading yet. Tapping the centre while
 * xueTang is zero either asks the system to enable Bluetooth or lists bonded devices. Picking a
 * device calls bluetoothTool.connect and schedules a ten-second check of timeName. The radial-menu
 * fields, setters and wedge geometry compute ring layouts from dp sizes scaled by scalePX.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorlevel.bluetooth.BluetoothTool;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.ChooseDeviceAdapter;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.view.WheelView.ArrayWheelAdapter;
import com.view.WheelView.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddgluPaint extends View {
	private Handler handler;
	// 默认屏中心点x 和y
	int xPosition;
	private int thirdHeight;
	int yPosition;

	private AddGlucose context;
	private BluetoothTool bluetoothTool;

	/**
	 * 血糖值：3.9到7.8之间圆环为绿色，偏低为青色，偏高为红色
	 */
	public static Double xueTang = 0.0;

	// 时间
	private String timeName = "";
	// 血糖 单位
	private String danWei = "";

	public String getTiShi() {
		return tiShi;
	}

	public void setTiShi(String tiShi) {
		this.tiShi = tiShi;
	}

	// 提示文字内容
	private String tiShi = "连接设备";

	public String getDanWei() {
		return danWei;
	}

	public void setDanWei(String danWei) {
		this.danWei = danWei;
	}

	/**
	 * Besides the label drawn under the centre, this value decides the connection timeout: only a
	 * value equal to "已连接" suppresses the failure alert.
	 */
	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

	/**
	 * Writes the static shared by every instance and does not invalidate, so the new value appears
	 * on the next onDraw. A null argument would be unboxed by onDraw's comparisons and throw.
	 */
	public void setProgress(Double xueTang) {// 血糖

		AddgluPaint.xueTang = xueTang;
	}

	public AddgluPaint(AddGlucose addGlucose, Handler handler,
			BluetoothTool bluetoothTool) {
		super(addGlucose);
		this.context = addGlucose;
		this.bluetoothTool = bluetoothTool;
		this.handler = handler;
		// The centre sits at half the screen width and half of a third of its height; on a
		// 1080×1920 display that is (540, 320), using integer division.
		xPosition = this.getResources().getDisplayMetrics().widthPixels / 2;
		thirdHeight = this.getResources().getDisplayMetrics().heightPixels / 3;
		yPosition = thirdHeight / 2;

	}

	private Dialog dialog;
	private ArrayList<BluetoothDevice> deviceList;

	/**
	 * Returns true for every event, so the view consumes them all. Only an ACTION_DOWN inside the
	 * centre circle while xueTang is still zero does anything, so once a reading is set, taps are
	 * ignored.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction(); // 触摸事件 值
		int eventX = (int) e.getX();
		int eventY = (int) e.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			// Uses the same cRadius the white centre disc is drawn with, so setCenterCircleRadius
			// also moves the tap target.
			if (pntInCircle(eventX, eventY, xPosition, yPosition, cRadius)){
				if(xueTang.doubleValue()==0){
					// 蓝牙未开启
					if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
						// 请求开启蓝牙
						Intent enabler = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						enabler.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
								3000);
						// The device list is not shown on this path, so the user has to tap again
						// once Bluetooth is on.
						context.startActivity(enabler);
					} else {
						// 蓝牙已开启
						// 连接设备
						View view = LayoutInflater.from(getContext()).inflate(
								R.layout.choosedevice, null);
						// Only already-bonded devices are offered; no discovery is started.
						Set<BluetoothDevice> pairedDevices = BluetoothAdapter
								.getDefaultAdapter().getBondedDevices();
						List<String> deviceNameList = new ArrayList<String>();
						deviceList = new ArrayList<BluetoothDevice>();
						for (BluetoothDevice deivce : pairedDevices) {
							deviceList.add(deivce);
						}
						ListView listView = (ListView) view
								.findViewById(R.id.choosedevice_lv);
						// 设置监听
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								// Stored in the static AddGlucose.selectDevice, which the timeout
								// alert below reads for the device name.
								AddGlucose.selectDevice = deviceList.get(position);

								ProgressUtil.show(getContext(),
										AddGlucose.selectDevice.getName()
												+ "连接中……");
								invalidate();
								bluetoothTool.connect(deviceList.get(position)
										.getAddress());
								// Dismisses the chooser held in the dialog field, which the touch
								// handler set when it showed this list.
								dialog.dismiss();
								// 连接超时
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// After 10000 ms the attempt counts as failed unless
										// timeName now equals "已连接"; in that case the progress
										// indicator is hidden first.
										if (!timeName.equals("已连接")) {
											ProgressUtil.hide();
											// This local builder shadows the dialog field, so show
											// and dismiss below act on the error alert, not on the
											// chooser.
											AlertDialog.Builder dialog = new AlertDialog.Builder(
													getContext());
											dialog.setTitle(
													"无法与"
															+ AddGlucose.selectDevice
															.getName()
															+ "连接")
													.setMessage(
															"请检查设备是否打开或设备的蓝牙是否打开！")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											// The alert is skipped when AddGlucose.isConnect is
											// set or the activity is finishing. Any exception from
											// show is discarded, so it does not propagate out of
											// the posted runnable.
											if (!AddGlucose.isConnect&&!context.isFinishing()) {
												try {
													dialog.show();
												} catch (Exception ignored) {

												}
											}
										}
									}
								}, 10000);

							}
						});
						// Filled from the same pairedDevices set as deviceList, so adapter row i
						// names deviceList entry i, and the click listener's position indexes the
						// right device.
						for (BluetoothDevice deivce : pairedDevices) {
							deviceNameList.add(deivce.getName() + "("
									+ deivce.getAddress() + ")");
						}
						ChooseDeviceAdapter chooseDeviceAdapter = new ChooseDeviceAdapter(
								getContext(), deviceNameList);
						listView.setAdapter(chooseDeviceAdapter);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setTitle("请选择连接设备：").setView(view);
						// Kept in the field so the item listener can dismiss it after a choice.
						dialog = builder.show();

						return true;
					}
				}
			}



		}
		return true;
	}

	// 静态常数
	private static final int ANIMATE_IN = 2;
	/**
	 * Direction codes for animateOuterWedges: OUT grows r2VariableSize toward the full ring gap;
	 * IN takes the other branch.
	 */
	private static final int ANIMATE_OUT = 1;

	private List<RadialMenuEntry> menuEntries = new ArrayList<RadialMenuEntry>();
	private RadialMenuEntry centerCircle = null;

	/**
	 * A menu item as the ring layout sees it; determineOuterWedges sizes the outer ring from an
	 * entry's children.
	 */
	public static interface RadialMenuEntry {
		public List<RadialMenuEntry> getChildren();

		public String getName();

		public String getLabel();

		public int getIcon();

		public void menuActiviated();
	}

	/**
	 * Must stay above every field that calls scalePX, because field initialisers run in textual
	 * order after the View constructor. Placed lower, it would still be 0 and those sizes would
	 * all scale to 0.
	 */
	private float screen_density = getContext().getResources()
			.getDisplayMetrics().density;

	// 默认环形颜色
	private int defaultColor = Color.rgb(0x22, 0x60, 0x78); // 背景色
	private int defaultAlpha = 180; // 透明度

	private int wedge2Color = Color.rgb(0x32, 0x32, 0x32); // 外环
	private int wedge2Alpha = 210;

	private int outlineColor = Color.rgb(0x96, 0x96, 0x96); // 外框颜色
	private int outlineAlpha = 255;

	private int selectedColor = Color.rgb(0x46, 0x82, 0xb4); // 选择后的颜色
	private int selectedAlpha = 210;

	private int whiteColor = Color.rgb(0xff, 0xff, 0xff); // 圆心背景色

	private int disabledColor = Color.rgb(0x22, 0x60, 0x78);
	private int disabledAlpha = 100;

	private int pictureAlpha = 255;

	private int textColor = Color.rgb(0xff, 0xff, 0xff);
	private int textAlpha = 255;

	private int headerTextColor = Color.rgb(0xff, 0xff, 0xff);
	private int headerTextAlpha = 255;
	private int headerBackgroundColor = Color.rgb(0x00, 0x00, 0x00);
	private int headerBackgroundAlpha = 180;

	// 设定事件
	// 二级事件 数子
	private int wedgeQty2 = 1;
	// 二级 弧整 ，就是1个整饼
	private Wedge[] Wedges2 = new Wedge[wedgeQty2];
	//选择弧
	private Wedge selected2 = null;
	private Wedge enabled = null;
	//弧大小 矩形
	private Rect[] iconRect2 = new Rect[wedgeQty2];
	// 一级事件 大弧
	private int wedgeQty = 1;
	//一级数组
	private Wedge[] Wedges = new Wedge[wedgeQty];
	private Wedge selected = null;

	private Rect[] iconRect = new Rect[wedgeQty];
	private RadialMenuEntry wedge2Data = null;

	/**
	 * At density 2.0 the outer ring spans 70–180 px and the inner ring 190–280 px. MinSize and
	 * MaxSize are declared after r2MaxSize because they are built from it.
	 */
	private int r2MinSize = scalePX(35); // 内半径
	private int r2MaxSize = scalePX(90); // 外半径
	private int MinSize = r2MaxSize + scalePX(5);
	private int MaxSize = MinSize + scalePX(45);
	private int MinIconSize = scalePX(15);
	private int MaxIconSize = scalePX(35);

	// 圆心半径
	int cRadius = scalePX(60);

	private int textSize = scalePX(15);
	private int animateTextSize = textSize;

	private int xSource = 0;
	private int ySource = 0;
	private boolean showSource = false;
	private boolean inWedge = false;
	private boolean inWedge2 = false;
	private boolean inCircle = false;
	private boolean Wedge2Shown = false;
	private boolean HeaderBoxBounded = false;

	private String headerString = null;
	private int headerTextSize = textSize;
	private int headerTextLeft;
	private int headerTextBottom;
	private int headerBuffer = scalePX(8);
	private Rect textRect = new Rect();
	private RectF textBoxRect = new RectF();

	private long animationSpeed = 400;
	/**
	 * The number of steps an outer-ring animation is split into; the ring gap divided by it gives
	 * the growth per call.
	 */
	private int animateSections = 4;
	private int r2VariableSize;
	private boolean animateOuterIn = false;
	private boolean animateOuterOut = false;
	private RotateAnimation rotate;
	private AlphaAnimation blend;
	private TranslateAnimation move;
	private ScaleAnimation scale;
	private AnimationSet spriteAnimation;

	// H30
	// 初始化时获取的对象
	ArrayWheelAdapter<String> adapter;
	ArrayWheelAdapter<String> xiaoshudian;
	private WheelView wv_shiwei;
	private WheelView wv_gewei;
	private WheelView wv_xiaoshu;
	private WheelView wv_xiaoshudian;

	private String[] array_shuzhi = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", };
	private String[] array_xiaoshudian = { "." };
	private Button ok, no;

	/**
	 * Draws, back to front: a faint white halo, a white track of 279° starting at 131°, and the
	 * coloured reading arc over it. Unless inCircle is set, it then draws the white centre disc,
	 * the time, the reading and the unit.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas c) {
		// Paint 环形
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3); // 画笔宽度
		paint.setColor(outlineColor);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);

		// These settings replace the stroke settings above before anything is drawn, so the halo
		// is a filled white circle at alpha 50, 40 dp wider than the centre disc.
		paint.setColor(Color.WHITE);
		paint.setAlpha(50);
		paint.setStyle(Paint.Style.FILL);

		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		c.drawCircle(xPosition, yPosition, cRadius + scalePX(40), paint);

		paint.setColor(Color.WHITE);
		paint.setAlpha(outlineAlpha);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// The arcs have radius cRadius + 15 dp. With the 20 dp stroke, the ring covers cRadius + 5
		// to cRadius + 25 dp, outside the centre disc and inside the halo.
		RectF rect = new RectF(xPosition - cRadius - scalePX(15), yPosition
				- cRadius - scalePX(15), xPosition + cRadius + scalePX(15),
				yPosition + cRadius + scalePX(15));

		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(scalePX(20));
		paint2.setAntiAlias(true);
		// 血糖值
		c.drawArc(rect, 131, 279, false, paint2);

		// Colour bands: 1.1 up to 3.9 cyan, 3.9 to 7.8 green, above 7.8 up to 33.3 red. A value
		// outside all three leaves paint2 white, the same colour as the track.
		if (xueTang >= 1.1 && xueTang < 3.9) {
			paint2.setColor(Color.rgb(0, 255, 255));
		} else if (xueTang >= 3.9 && xueTang <= 7.8) {
			paint2.setColor(Color.GREEN);
		} else if (xueTang > 7.8 && xueTang <= 33.3) {
			paint2.setColor(Color.RED);
		}


		// The sweep grows linearly along the track: 6.7 gives 6.7 / 33.5 × 279 = 55.8, truncated
		// to 55°. Zero gives no sweep.
		c.drawArc(rect, 131, (int) (xueTang / 33.5 * 279), false, paint2);
		// 圆心提示
		if (inCircle) {
			// When inCircle is set, only paint's settings change and nothing more is drawn in the
			// centre.
			paint.setColor(Color.rgb(34, 187, 98));
			paint.setAlpha(100);
			paint.setStyle(Paint.Style.FILL);

		} else {
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.FILL);
			// 中心白色背景
			c.drawCircle(xPosition, yPosition, cRadius, paint);
			// 时间
			Paint paint1 = new Paint();
			paint1.setTextSize(scalePX(17));// 设置paint的字体大小
			paint1.setColor(Color.WHITE);
			paint1.setTextAlign(Paint.Align.CENTER);
			c.drawText(timeName, xPosition, yPosition + cRadius + scalePX(20),
					paint1);

			// 血糖值
			if (xueTang >= 1.1 && xueTang < 3.9) {
				paint.setColor(Color.rgb(0, 255, 255));
			} else if (xueTang >= 3.9 && xueTang <= 7.8) {
				paint.setColor(Color.GREEN);
			} else if (xueTang > 7.8 && xueTang <= 33.3) {
				paint2.setColor(Color.RED);
			}

			paint.setTextSize(scalePX(25));
			paint.setTextAlign(Paint.Align.CENTER);

			// 设置H30 提交结果
			if (xueTang != 0.0) {
				// A non-zero reading replaces the prompt through setTiShi, e.g. 6.7 shows as
				// "6.7", and it stays even if xueTang later returns to zero. While xueTang is
				// zero, the current tiShi text is shown.
				setTiShi(xueTang.toString());
			}
			paint.setColor(Color.BLACK);
			// 显示 提示或血糖值
			c.drawText(tiShi, xPosition, yPosition + cRadius / 4 - 10,
					paint);
			// The unit line sits 30 dp below the centre, in smaller grey text under the reading.
			paint.setTextSize(scalePX(15));
			paint.setColor(Color.GRAY);
			// 显示 单位
			c.drawText(danWei, xPosition, yPosition + scalePX(30), paint);
		}

	}

	// 标识 触摸点是否在圆心 （方形框里的内切圆）
	private boolean pntInCircle(double px, double py, double x1, double y1,
			double radius) {
		// Compares squared distances, so no square root is needed. The test is strict, so a point
		// exactly on the rim counts as outside. Example: centre (540, 320), radius 60, touch (580,
		// 360) gives 1600 + 1600 = 3200 < 3600, inside.
		double diffX = x1 - px;
		double diffY = y1 - py;
		double dist = diffX * diffX + diffY * diffY;
		if (dist < radius * radius) {
			return true;
		} else {
			return false;
		}
	}

	public boolean addMenuEntry(RadialMenuEntry menuItem) {
		// Each added entry immediately re-slices the inner ring, one wedge per entry.
		menuEntries.add(menuItem);
		determineWedges();
		return true;
	}

	public boolean setCenterCircle(RadialMenuEntry menuItem) {
		centerCircle = menuItem;
		return true;
	}

	/*
	 * Appearance options
	 */

	public void setInnerRingRadius(int InnerRadius, int OuterRadius) {
		// Arguments are in dp and are scaled here. Wedges are rebuilt only when menuEntries is
		// non-empty, since determineWedges does nothing otherwise.
		MinSize = scalePX(InnerRadius);
		MaxSize = scalePX(OuterRadius);
		determineWedges();
	}

	public void setOuterRingRadius(int InnerRadius, int OuterRadius) {
		r2MinSize = scalePX(InnerRadius);
		r2MaxSize = scalePX(OuterRadius);
		determineWedges();
	}

	public void setCenterCircleRadius(int centerRadius) {
		// This also changes the tap target in onTouchEvent and the ring and halo sizes in onDraw,
		// which all derive from cRadius.
		cRadius = scalePX(centerRadius);
		determineWedges();
	}

	public void setTextSize(int TextSize) {
		textSize = scalePX(TextSize);
		animateTextSize = textSize;
	}

	public void setIconSize(int minIconSize, int maxIconSize) {
		MinIconSize = scalePX(minIconSize);
		MaxIconSize = scalePX(maxIconSize);
		determineWedges();
	}

	public void setCenterLocation(int x, int y) {
		// Overrides the centre the constructor took from the screen size. onDraw and onTouchEvent
		// read the same fields, so drawing and hit testing move together.
		xPosition = x;
		yPosition = y;
		determineWedges();
	}

	public void setSourceLocation(int x, int y) {
		xSource = x;
		ySource = y;
	}

	public void setAnimationSpeed(long millis) {
		animationSpeed = millis;
	}

	public void setInnerRingColor(int color, int alpha) {
		defaultColor = color;
		defaultAlpha = alpha;
	}

	public void setOuterRingColor(int color, int alpha) {
		wedge2Color = color;
		wedge2Alpha = alpha;
	}

	public void setOutlineColor(int color, int alpha) {
		outlineColor = color;
		outlineAlpha = alpha;
	}

	public void setSelectedColor(int color, int alpha) {
		selectedColor = color;
		selectedAlpha = alpha;
	}

	public void setDisabledColor(int color, int alpha) {
		disabledColor = color;
		disabledAlpha = alpha;
	}

	public void setTextColor(int color, int alpha) {
		textColor = color;
		textAlpha = alpha;
	}

	public void setHeader(String header, int TextSize) {
		headerString = header;
		headerTextSize = scalePX(TextSize);
		HeaderBoxBounded = false;
	}

	public void setHeaderColors(int TextColor, int TextAlpha, int BgColor,
								int BgAlpha) {
		headerTextColor = TextColor;
		headerTextAlpha = TextAlpha;
		headerBackgroundColor = BgColor;
		headerBackgroundAlpha = BgAlpha;
	}

	// Adjust to fit screen density
	private int scalePX(int dp_size) {
		// Rounds to nearest instead of truncating: 35 dp at density 1.5 is 52.5 + 0.5 = 53 px.
		return (int) ((dp_size * screen_density) + 0.5f);
	}

	// Outer Ring Animations
	private void animateOuterWedges(int animation_direction) {
		// Advances the outer ring by one step per call and invalidates. A caller must call it
		// repeatedly until animateOuterOut or animateOuterIn is cleared.
		boolean animationComplete = false;
		float degSlice = 360 / wedgeQty2;
		float start_degSlice = 270f - degSlice / 2f;
		double rSlice = 2.0 * Math.PI / wedgeQty2;
		double rStart = Math.PI * 1.5 - rSlice / 2.0;

		Wedges2 = new Wedge[wedgeQty2];
		iconRect2 = new Rect[wedgeQty2];
		Wedge2Shown = true;

		// The growth per step; at density 1 it is (90 − 35) / 4 = 13 px. The gap must be at least
		// animateSections px, otherwise this is 0 and the text-size divisions below throw
		// ArithmeticException.
		int wedgeSizeChange = (r2MaxSize - r2MinSize) / animateSections;
		if (animation_direction == ANIMATE_OUT) {
			// Trace with 13: r2VariableSize goes 13, 26, 39, 52. Then 35 + 52 + 13 = 100 is not
			// below 90, so it snaps to 55 and the animation completes.
			if ((r2MinSize + r2VariableSize + wedgeSizeChange) < r2MaxSize) {
				r2VariableSize += wedgeSizeChange;
			} else {
				animateOuterOut = false;
				r2VariableSize = r2MaxSize - r2MinSize;
				animationComplete = true;
			}
			// Text size follows the steps taken, in integer math: 15 / 4 = 3, so at 39 px the size
			// is 3 × 3 = 9.
			animateTextSize = (textSize / animateSections)
					* (r2VariableSize / wedgeSizeChange);
		} else if (animation_direction == ANIMATE_IN) {
			if (r2MinSize < (r2MaxSize - r2VariableSize - wedgeSizeChange)) {
				r2VariableSize += wedgeSizeChange;
			} else {
				animateOuterIn = false;
				r2VariableSize = r2MaxSize;
				animationComplete = true;
			}
			animateTextSize = textSize
					- ((textSize / animateSections) * (r2VariableSize / wedgeSizeChange));
		}
		// On completion the ring offset and text size return to their resting values; only an
		// inward run hides the outer ring.
		if (animationComplete) {
			r2VariableSize = 0;
			animateTextSize = textSize;
			if (animation_direction == ANIMATE_IN) {
				Wedge2Shown = false;
			}
		}
		invalidate();
	}

	// 设置事件菜单

	private void determineWedges() {
		int entriesQty = menuEntries.size();
		if (entriesQty > 0) {
			wedgeQty = entriesQty;
			// Integer division happens before the float conversion, so 7 entries give 51° slices.
			// Slices are centred on 270°, the top of the canvas: one entry starts at 90°, four
			// start at 225°.
			float degSlice = 360 / wedgeQty;
			float start_degSlice = 270f - degSlice / 2f;
			double rSlice = 2.0 * Math.PI / wedgeQty;
			double rStart = Math.PI * 1.5 - rSlice / 2.0;

			Wedges = new Wedge[wedgeQty];
			iconRect = new Rect[wedgeQty];

			for (int i = 0; i < Wedges.length; i++) {
				// The Wedge constructor wraps start angles of 360 or more; four entries give 225,
				// 315, 405 → 45 and 495 → 135.
				Wedges[i] = new Wedge(xPosition, yPosition, MinSize, MaxSize,
						start_degSlice + (i * degSlice), degSlice);
				// The icon centre lies on the ring's mid-radius at the slice's middle angle.
				// rStart is start_degSlice in radians, so each icon lines up with its wedge.
				float xCenter = (float) ((MaxSize + MinSize) / 2.0 * Math
						.cos((i * rSlice) + 0.5 * rSlice + rStart))
						+ xPosition;
				float yCenter = (float) ((MaxSize + MinSize) / 2.0 * Math
						.sin((i * rSlice) + 0.5 * rSlice + rStart))
						+ yPosition;
				int h, w;
				h = w = MaxIconSize;
				iconRect[i] = new Rect((int) xCenter - w / 2,
						(int) yCenter - h / 2, (int) xCenter + w / 2,
						(int) yCenter + h / 2);
			}
			invalidate();
		}
	}

	/**
	 * Requires data to have at least one child, because zero children makes 360 / wedgeQty2 throw.
	 * Only the outer arrays are resized and data recorded; no Wedge objects are created here.
	 */
	private void determineOuterWedges(RadialMenuEntry data) {
		int entriesQty = data.getChildren().size();
		wedgeQty2 = entriesQty;
		float degSlice = 360 / wedgeQty2;
		float start_degSlice = 270f - degSlice / 2f;
		double rSlice = 2.0 * Math.PI / wedgeQty2;
		double rStart = Math.PI * 1.5 - rSlice / 2.0;

		Wedges2 = new Wedge[wedgeQty2];
		iconRect2 = new Rect[wedgeQty2];

		wedge2Data = data;
		invalidate();
	}

	/**
	 * Reads textRect, so the header text must already be measured into it. The box is centred
	 * horizontally and sits headerBuffer above the inner ring's outer edge.
	 */
	private void determineHeaderBox() {
		int offset;
		headerTextLeft = xPosition - textRect.width() / 2;
		headerTextBottom = yPosition - MaxSize - headerBuffer
				- textRect.bottom;
		// The box is at least as wide as the inner ring, and wider text widens it: with MaxSize
		// 140 and 300 px text, 150 > 140, so offset becomes 150 + 3 dp.
		offset = MaxSize;
		if (offset < (textRect.width() / 2))
			offset = (textRect.width() / 2) + scalePX(3);
		textBoxRect.set(xPosition - offset, yPosition - MaxSize - headerBuffer
				- textRect.height() - scalePX(3), xPosition + offset,
				yPosition - MaxSize - headerBuffer + scalePX(3));
	}

	/**
	 * Holds one ring segment's centre, inner and outer radii, start angle and width in degrees, as
	 * a Path subclass.
	 */
	public class Wedge extends Path {
		private int x;
		private int y;
		private int InnerSize;
		private int OuterSize;
		private float StartArc;
		private float ArcWidth;

		private Wedge(int x, int y, int InnerSize, int OuterSize,
					  float StartArc, float ArcWidth) {
			// A single wrap is enough here: the largest start determineWedges can pass is below
			// 630, so the result always falls under 360.
			if (StartArc >= 360) {
				StartArc = StartArc - 360;
			}
			this.x = x;
			this.y = y;
			this.InnerSize = InnerSize;
			this.OuterSize = OuterSize;
			this.StartArc = StartArc;
			this.ArcWidth = ArcWidth;
			buildPath();
		}

		private void buildPath() {
			this.close();
		}
	}

}
