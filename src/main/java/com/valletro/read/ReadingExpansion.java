/*
 * Shows a reading-extension screen for one book with three tabs: a catalog tree built from files
 * on external storage, a list of articles from the local database, and a list of notes and
 * corrections kept in a static list. onCreate calls initContents, which reads book_id and
 * book_name from the launching Intent and starts a worker thread. That thread runs readBookCatalog
 * into a detached layout and then posts message 1, so the main-thread handler attaches the
 * finished tree. The tab headers in onClick switch which panel is visible. The top-right button
 * fetches version info on another thread and posts it as message 2, which opens the update dialog;
 * tapping a catalog leaf returns its path to the caller and finishes.
 */
package com.valletro.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valletro.db.ReadBookDBTools;
import com.valletro.tools.AppConstans;
import com.valletro.tools.AppContext;
import com.valletro.updata.UpdateManager;
import com.valletro.updata.VersionInfo;
import com.valletro.updata.XMLParserUtil;
import com.yingjie.kxx.single7132.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ReadingExpansion-阅读拓展页面
 * @fileName ReadingExpansion.java
 */
public class ReadingExpansion extends Activity implements  AppConstans, View.OnClickListener{

	/**
	 * 纠错/笔记列表数据
	 */
	public static ArrayList<Map<String, Object>> allWrongTitleList;

	/**
	 * UI控件
	 */
	private TextView top_title_1, top_title_2,top_title_3,top_left, top_right, top_center;
	/**
	 * Holds the catalog panel, which is shown by the first tab.
	 */
	private ScrollView scroll_view;
	/**
	 * item_list shows the database articles (second tab), and item_note_list shows
	 * allWrongTitleList (third tab).
	 */
	private ListView item_list,item_note_list;
	
	/**
	 * 公共控件
	 */
	private  AppContext appTools;  //工具类
	private ReadBookDBTools dbTools; //数据库操作类
	private LayoutInflater layoutInflater;//布局加载器
	/**
	 * Created in initContents on the main thread, so its messages are handled there: 1 attaches
	 * content1, and 2 carries a VersionInfo, possibly null.
	 */
	private Handler mainHandler; //绘制主线程
	/**
	 * Default to "0" and a placeholder when the Intent lacks them; book_id names both the download
	 * directory and the article query key.
	 */
	private String book_id, book_name;
	private ArticleListAdapter article_adapter;
	private ArticleNoteAdapter articleNoteAdapter;
	/**
	 * content comes from the layout; content1 is built in code and filled by the catalog thread
	 * while detached, then added to content only when message 1 arrives.
	 */
	private LinearLayout content,content1;
	/**
	 * Loaded once in initContents for book_id and read directly by ArticleListAdapter.
	 */
	private ArrayList<Map<String, Object>> article_contents;
	
	/**
	 * 界面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_reading_expansion);
		// The layout must be set first because initContents looks up every view by id.
		initContents();
	}
	
	/**
	 * 控件加载
	 */
	private void initContents(){
		// Recreated on each initContents, so every new instance of this screen starts with an
		// empty note list shared through the static field.
		allWrongTitleList = new ArrayList<Map<String,Object>>();
		book_id = "0";
		book_name = "暂无";
		dbTools = new ReadBookDBTools(this);
		appTools = (AppContext) getApplication(); 
		layoutInflater = LayoutInflater.from(this);
		// Built in code rather than taken from the layout, so the worker thread can populate it
		// before it belongs to the window.
		content1 = new LinearLayout(this);
		content1.setOrientation(LinearLayout.VERTICAL);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		
		top_right = (TextView) findViewById(R.id.top_right);
		top_right.setOnClickListener(this);
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setOnClickListener(this);
		top_center = (TextView) findViewById(R.id.top_center);
	    top_title_1 = (TextView) findViewById(R.id.top_title_1);
	    top_title_1.setOnClickListener(this);
	    top_title_2 = (TextView) findViewById(R.id.top_title_2);
	    top_title_2.setOnClickListener(this);
	    top_title_3 = (TextView) findViewById(R.id.top_title_3);
	    top_title_3.setOnClickListener(this);
	    
	    content = (LinearLayout) findViewById(R.id.content);
	    // A Handler built without a Looper binds to the current thread, here the main thread, so
	    // both cases may touch views.
	    mainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 目录加载完成后挂到界面上
					content.addView(content1);
					break;
				case 2:
					// 版本信息取回后弹出提示（页面已关闭则不弹）
					if(!isFinishing()) showDialog((VersionInfo) msg.obj);
					break;
				default:
					break;
				}
			}
		};
		/**
		 * 获取数据
		 */
		Intent sendIntent = getIntent();
		if(sendIntent!=null){
			// A missing extra (null) falls back to the defaults set just above.
			book_id = sendIntent.getStringExtra("book_id")==null?"0":sendIntent.getStringExtra("book_id");
			book_name = sendIntent.getStringExtra("book_name")==null?"暂无":sendIntent.getStringExtra("book_name");
			// The type extra defaults to 1, so the catalog is built unless the caller passes a
			// different value.
			if(sendIntent.getIntExtra("type", 1)==1){
				// For example, book_id "12" gives <sd card>/KXX_7132/book_download/12, whose
				// catalog file readBookCatalog looks for inside it.
				final File file = new File(appTools.getSdCardFile().getPath()+"/KXX_7132/book_download/"+book_id);
				Thread thread = new Thread(){
					@Override
					public void run() {
						// Starting padding -20 gives top-level rows 30 + (-20) = 10 px of indent;
						// each nested level adds 30, so 40, then 70.
						readBookCatalog(file, content1, -20);
						// Sent only after the whole recursive build returns, so content1 is
						// attached once and complete.
						mainHandler.sendEmptyMessage(1);
					}
				};
				thread.start();
			}
		}
	    top_center.setText(book_name);
	    // The query runs on the main thread and must finish before the adapter below reads the
	    // list.
	    article_contents = dbTools.queryAllArticle(book_id);
	    item_list = (ListView) findViewById(R.id.article_list);
		article_adapter = new ArticleListAdapter();
		item_list.setAdapter(article_adapter);
		
		
		item_note_list = (ListView) findViewById(R.id.article_note_list);
		articleNoteAdapter = new ArticleNoteAdapter();
		item_note_list.setAdapter(articleNoteAdapter);
		item_note_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		item_note_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Prints a message only when scrolling settles with the last row visible.
				if(scrollState == SCROLL_STATE_IDLE && item_note_list.getLastVisiblePosition()==item_note_list.getCount()-1){
					System.out.println("现在是底部");
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 *数据更新
	 */
	class ArticleListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The row count follows article_contents, which is loaded once and not re-queried.
			return article_contents.size();
		}

		@Override
		public Object getItem(int position) {
			return article_contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and gives it its own WebView content.
			Map<String, Object> map = article_contents.get(position);
			View view = layoutInflater.inflate(R.layout.message_item, null);
			WebView message_web = (WebView) view.findViewById(R.id.message_web);
			message_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//LayoutAlgorithm：布局渲染方式  SINGLE_COLUMN 单列显示
			message_web.getSettings().setJavaScriptEnabled(false);
			message_web.setFocusable(false);
			message_web.setFocusableInTouchMode(false); //去除每次加载页面时的自动获取第一个button
			// Builds one HTML fragment: the book name in a bold left box 70% wide and the
			// bracketed type_name in a right box 25% wide, each cut to one 20 px line with an
			// ellipsis, then the article_title after two line breaks; the map values go straight
			// into the markup.
			String body = "<div style=\"float:left;top:0;" +
					"font-weight:bold;position:relative; " +
					"width:70%; " +
					"height:20px; " +
					"line-height:20px; " +
					"text-overflow:ellipsis; " +
					"white-space:nowrap; " +
					"*white-space:nowrap; " +
					"overflow:hidden; " +
					"\">"+book_name+"</div>" +
					"<div style=\"float: right;top:0;" +
					"font-weight:bold;position:relative; " +
					"width:25%; " +
					"height:20px; " +
					"line-height:20px; " +
					"text-overflow:ellipsis; " +
					"white-space:nowrap; " +
					"*white-space:nowrap; " +
					"overflow:hidden; " +
					"\">["+map.get("type_name")+"]</div><br /><br />"
					+map.get("article_title");
			// A null base URL and null history URL; the fragment is decoded as UTF-8 HTML.
			message_web.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
			message_web.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed by this listener, so normal
					// touch handling still runs.
					return false;
				}
			});
			return view;
		}
	}

	/**
	 *数据更新
	 */
	class ArticleNoteAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Reads the static list on every call, so clearing or changing it and then calling
			// notifyDataSetChanged redraws the rows.
			return allWrongTitleList.size();
		}

		@Override
		public Object getItem(int position) {
			return allWrongTitleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String, Object> model = allWrongTitleList.get(position);
			View view = layoutInflater.inflate(R.layout.error_page_list_item, null);
			//类型
			TextView typeName = (TextView) view.findViewById(R.id.error_page_list_item_up_typename);
			// Type sets the label first, but a present wnflag overrides it: "1" shows the note
			// label, and any other value shows the correction label.
			if(model.containsKey("Type") && model.get("Type")!=null){
				String str_typeName = (String) model.get("Type");
				typeName.setText(str_typeName);
			}
			if(model.containsKey("wnflag") && model.get("wnflag")!=null){
				String str_wnflag = (String) model.get("wnflag");
				if(str_wnflag.equals("1")){
					typeName.setText("笔记");
				}else {
					typeName.setText("纠错");
				}
			}
			//内容
			TextView content = (TextView) view.findViewById(R.id.error_page_list_item_errorContent);
			// A row without Content hides the content view instead of leaving it blank.
			if(model.containsKey("Content") && model.get("Content")!=null){
				String str_content = (String) model.get("Content");
				content.setText(str_content);
			}else{
				content.setVisibility(View.GONE);
			}
			ImageView image_1 = (ImageView) view.findViewById(R.id.error_page_list_item_image_1);
			RelativeLayout image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
			// pic1address wins; pic2address is used only when pic1address is absent or null, and
			// when neither exists the image area is hidden.
			if(model.containsKey("pic1address") && model.get("pic1address")!=null){
				String pic1address = (String) model.get("pic1address");
				try {
					File file = new File(pic1address);
					if(file.exists()){
				        BitmapFactory.Options options = new BitmapFactory.Options();
				        // With inJustDecodeBounds set, this decode only fills outWidth and
				        // outHeight and returns no bitmap.
				        options.inJustDecodeBounds = true;
				        BitmapFactory.decodeFile(pic1address, options);
				        options.inJustDecodeBounds = false;
				        // The sample size is the height divided by 90, truncated. For example, 900
				        // px gives 10, which the decoder rounds down to 8, so about 112 px is
				        // decoded; 60 px gives 0, which is clamped to 1.
				        int be = (int) (options.outHeight / (float) 90);
				        if (be <= 0)  be = 1;
				        options.inSampleSize = be;
				        Bitmap bitmap = BitmapFactory.decodeFile(pic1address,options);
				        // If decoding returns null, the image views keep their layout-defined
				        // visibility.
				        if(bitmap!=null){
							image_1.setImageBitmap(bitmap);
							image_1.setVisibility(View.VISIBLE);
							image_layout.setVisibility(View.VISIBLE);
				        }
					}else{
						image_1.setVisibility(View.GONE);
						image_layout.setVisibility(View.GONE);
					} }catch (NullPointerException e) {
							// A NullPointerException while decoding hides the image area and
							// deletes the file at that path.
							e.printStackTrace();
							image_1.setVisibility(View.GONE);
							image_layout.setVisibility(View.GONE);
						File file = new File(pic1address);
						if(file.exists()){
							file.delete();
						}	
					}
			}else if(model.containsKey("pic2address") && model.get("pic2address")!=null){
				// Same two-pass decode as for pic1address, applied to the second path.
				String pic2address = (String) model.get("pic2address");
					try {
						File file = new File(pic2address);
						if(file.exists()){
					        BitmapFactory.Options options = new BitmapFactory.Options();
					        options.inJustDecodeBounds = true;
					        BitmapFactory.decodeFile(pic2address, options);
					        options.inJustDecodeBounds = false;
					        int be = (int) (options.outHeight / (float) 90);
					        if (be <= 0)  be = 1;
					        options.inSampleSize = be;
					        Bitmap bitmap = BitmapFactory.decodeFile(pic2address,options);
					        if(bitmap!=null){
								image_1.setImageBitmap(bitmap);
								image_1.setVisibility(View.VISIBLE);
								image_layout.setVisibility(View.VISIBLE);
					        }
						}else{
							image_1.setVisibility(View.GONE);
							image_layout.setVisibility(View.GONE);
						} }catch (NullPointerException e) {
								e.printStackTrace();
								image_1.setVisibility(View.GONE);
								image_layout.setVisibility(View.GONE);
							File file = new File(pic2address);
							if(file.exists()){
								file.delete();
							}	
						}
					}else{
						// Reached only when neither picture key has a value.
						image_1.setVisibility(View.GONE);
						image_layout.setVisibility(View.GONE);
					}
			TextView data = (TextView) view.findViewById(R.id.error_page_list_item_data);
			// Createtime is shown as stored, with no formatting.
			if(model.containsKey("Createtime") && model.get("Createtime")!=null){
				String str_data = (String) model.get("Createtime");
				data.setText(str_data);
			}
			
			return view;
		}
	}
	/**
	 * Button 按钮的点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			// The top-left control closes the screen without setting a result.
			finish();
			break;
		case R.id.top_right:
			// Connectivity is checked before starting the thread; with no network only a toast is
			// shown.
			if(appTools.isNetworkConnected()){
				// 网络请求不能在主线程进行
				new Thread(){
					@Override
					public void run() {
						// The result, null on any failure, is posted to the handler, because
						// showDialog must run on the main thread.
						mainHandler.obtainMessage(2, getVersionInfoFromServer()).sendToTarget();
					}
				}.start();
			}else appTools.showToast(ReadingExpansion.this, "连接网络失败，请检查网络设置");
			break;
		case R.id.top_title_1:
			// Each tab marks itself with the underline drawable, clears the other two, and makes
			// its panel the only visible one; INVISIBLE keeps the hidden panels' layout space.
			top_title_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.text_down_bg);
			top_title_2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			top_title_3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			item_list.setVisibility(View.INVISIBLE);
			item_note_list.setVisibility(View.INVISIBLE);
			scroll_view.setVisibility(View.VISIBLE);
			break;
		case R.id.top_title_2:
			top_title_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			top_title_2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.text_down_bg);
			top_title_3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Redraws the article rows before showing them; the data itself is not reloaded.
			article_adapter.notifyDataSetChanged();
			scroll_view.setVisibility(View.INVISIBLE);
			item_list.setVisibility(View.VISIBLE);
			item_note_list.setVisibility(View.INVISIBLE);
			break;
		case R.id.top_title_3:
			top_title_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			top_title_2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			top_title_3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.text_down_bg);
			scroll_view.setVisibility(View.INVISIBLE);
			item_list.setVisibility(View.INVISIBLE);
			item_note_list.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取目录信息
	 */
	private void readBookCatalog(File file,LinearLayout parent_layout,int padding){
		// Reads <dir>/<dirname>.clg as a JSON array of objects with T (title) and P (path under
		// the download root). An entry whose P plus ".tit" file exists becomes a clickable leaf,
		// and any other entry becomes a collapsible group whose children are read recursively from
		// the P directory. Recursion stops where a directory or its .clg file is missing.
		try {
			if(file.exists()){
				// For example, dir .../book_download/12 gives .../book_download/12/12.clg.
				File catalogFile = new File(file.getPath()+File.separator+file.getName()+".clg");
				if(catalogFile.exists()){
					String read_content = appTools.readBookContents(catalogFile);
					JSONArray arr = new JSONArray(read_content);
					for (int i = 0; i < arr.length(); i++) {
						// Each element is taken as a string and parsed again, so it works whether
						// stored as a nested object or as JSON text.
						final JSONObject object = new JSONObject(arr.getString(i));
						
						File nextPath = new File(appTools.getSdCardFile().getPath()+"/KXX_7132/book_download/"+File.separator+object.getString("P"));
						File nextFile = new File(nextPath.getPath()+".tit");
						if(nextFile.exists()){
							View v = layoutInflater.inflate(R.layout.w_mulu_child_layout, null);
							TextView title = (TextView) v.findViewById(R.id.title);
							String path = appTools.getSdCardFile().getPath()+"/KXX_7132/book_download";
							// T may contain HTML. The ClientGetPicPath token is replaced with the
							// download root so that image sources point at local files, and the
							// getter loads each one from disk, returning null when it cannot.
							title.setText(Html.fromHtml(object.getString("T").replaceAll("ClientGetPicPath", path), new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									Drawable drawable = null;
									try {
										drawable = Drawable.createFromPath(source);
										drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
										}catch(Exception e){
										e.printStackTrace();
										drawable = null;
										}
									return drawable;
								}
							}, null));
							// Leaf indent is 30 plus the inherited padding.
							title.setPadding(30+padding, 0, 0, 0);
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							// Only leaves get the 20 px bottom margin.
							lp.bottomMargin=20;
							parent_layout.addView(v,lp);
							title.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(ReadingExpansion.this,ReadPage.class);
										// Passes P as read_page and "1" as temp with result code
										// 100000001, then finishes so the caller receives them in
										// its onActivityResult.
										intent.putExtra("read_page", object.get("P").toString());
										intent.putExtra("temp",1+"");
										setResult(100000001, intent);
										finish();
									}catch (Error e){
										e.printStackTrace();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
						}else{
							// A group row; its group_down container receives the children built by
							// the recursive call below.
							final View v = layoutInflater.inflate(R.layout.w_mulu_group_layout, null);
							String str_item = object.getString("T");
							TextView group_item = (TextView) v.findViewById(R.id.group_item);
							group_item.setText(str_item);
							group_item.setPadding(padding+30, 0, 0, 0);
							parent_layout.addView(v);
							final LinearLayout group_down = (LinearLayout) v.findViewById(R.id.group_down);
							group_item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TextView left_image = (TextView) v.findViewById(R.id.left_image);
									// Toggles the children: visible ones are hidden with the down
									// icon, otherwise they are shown with the up icon; the
									// starting state comes from the layout.
									if(group_down.getVisibility()==View.VISIBLE){
										left_image.setBackgroundResource(R.drawable.w_group_down);
										group_down.setVisibility(View.GONE);
									}else{
										group_down.setVisibility(View.VISIBLE);
										left_image.setBackgroundResource(R.drawable.w_group_up);
									}
								}
							});
							File nextfilepath = new File(appTools.getSdCardFile().getPath()+"/KXX_7132/book_download/"+object.getString("P"));
							// Passing the group's left padding makes its children indent 30 px
							// further.
							readBookCatalog(nextfilepath, group_down, group_item.getPaddingLeft());
						}
					}
				}
			}
		} catch (Error e) {
			// Any exception or error ends this level's loop; rows already added stay in place.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Both result codes empty the shared note list and refresh its rows.
			if(resultCode==10000007){
				allWrongTitleList.clear();
				articleNoteAdapter.notifyDataSetChanged();
			}else if (resultCode==10000008) {
				allWrongTitleList.clear();
				articleNoteAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 对话框提示
	 */
	private void showDialog(final VersionInfo info){
		View view = layoutInflater.inflate(R.layout.f_download_dialog, null);
		final Dialog d = new Dialog(this, R.style.Dialog);
		d.setContentView(view);
		
		TextView f_update_content = (TextView) view.findViewById(R.id.f_update_content);
		// Falls back to the built-in description when there is no info or its log is empty.
		if(info!=null && info.upDateLog!=null && !info.upDateLog.equals(""))
		f_update_content.setText(info.upDateLog);
		else f_update_content.setText("『开心学』汇集了各科详尽、权威的知识点与试题，为你的学业助力。\n\n主要功能\n1、学习：所有学习内容免费看；\n2、做题：海量真题、同步训练题可以供同学们练手啦；\n3、错题、笔记：同学可以上传自己的错题或者笔记，轻松管理知识。\n4、搜索：学习过程中遇到不会的概念/题目可以直接搜索；\n5、学习圈：同学们讨论学习，交流心得的平台。");

		TextView ok = (TextView) view.findViewById(R.id.f_download_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands info, which may be null, to UpdateManager and closes this dialog.
				UpdateManager updata = new UpdateManager(ReadingExpansion.this);
				updata.info = info;
				updata.showDownloadDialog();
				d.dismiss();
			}
		});
		
		TextView exit = (TextView) view.findViewById(R.id.f_download_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		d.show();
	}
	
	/**
	 * 获取最新版本信息
	 */
	private VersionInfo getVersionInfoFromServer(){
		// Stays null if connecting, reading or parsing throws, and that null is what the caller
		// posts.
		VersionInfo info = null;
		try {
			URL url = new URL("https://update.example/app/MobileAppVersiondxb.xml");
			if(url!=null){
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				try {
					// The 6000 ms limit covers connection setup only.
					urlConn.setConnectTimeout(6000);
					InputStream is = urlConn.getInputStream();
					info = XMLParserUtil.getUpdateInfo(is);
					is.close();
				} finally {
					// Runs in finally, so the connection is released even when parsing throws.
					urlConn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		return info;
	}
}
