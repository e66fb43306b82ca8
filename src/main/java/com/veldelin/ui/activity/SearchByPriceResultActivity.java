/*
 * Shows a paged list of courses filtered by a price range from the starting intent, and lets the
 * user open a course or add it to favourites. onCreate reads the price bounds, builds the views
 * and posts the first request. Later pages come from the load-more listener or from the scroll
 * settling on the footer, and each advances start by limit. Every worker sends its JSON or a
 * status code to mHandler, which parses on the main thread, refreshes the adapter and ends the
 * list's loading states. Favourite requests run on their own thread and pass their text to the
 * handler through the shared m_collect field.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.activity.adapter.SearchByPricesAdapter;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Search results for a price range; rows live in the static list, fetched on a pool thread, filled
 * by JsonUtil.parserSearchByPrices on the main thread and shown through the adapter.
 */
public class SearchByPriceResultActivity extends AbsSubActivity implements AdapterView.OnItemClickListener,Constants
{

	private PullToRefreshListView listView; 
	private SearchByPricesAdapter kba;
	private Intent fromIntent;

	/**
	 * Message codes for mHandler; the first page is sent with the literal 11, not
	 * WHAT_DID_LOAD_DATA.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 22;
	/**
	 * Static, so rows outlive this instance; only DownInfoData clears it, and onItemClick and the
	 * paging code index into it.
	 */
	public static List<KnowledgeBaseInfo> list = new ArrayList<KnowledgeBaseInfo>();
	public static boolean enclick =true;
	private static AppContext appContext;
	public int min = 0;
	/**
	 * Page size; start moves by it before each extra page, so requests ask for offsets 0, 12, 24
	 * and so on.
	 */
	public int limit = 12;
	public	int start = 0;
	public	int i = 0;
	public String type = "free";
	
	public String ti = "";
	public String st = "";
	
	public String priceCeilin;
	public String priceFloor;
	
	Collect m_collect;

	public Handler mHandler = new Handler()
	{
		@SuppressLint(
		{ "ParserError", "ParserError", "HandlerLeak", "ParserError", "ParserError" })
		public void handleMessage(Message msg)
		{
			// Runs for every code, so any reply, error included, closes the loading dialog.
			DialogHelper.dismissSearchToast();
			// A reply of getKnowledgeBase: its rows are added here, on the main thread, before the
			// adapter is refreshed below.
			if ((msg.what == 11 || msg.what == WHAT_DID_MORE) && msg.obj != null)
			{
				try
				{
					JsonUtil.parserSearchByPrices((String) msg.obj);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A reply that fails to parse is turned into -2, which shows a toast in a
					// later pass.
					mHandler.sendEmptyMessage(-2);
				}
			}
			switch (msg.what)
			{
				case WHAT_DID_LOAD_DATA:
					if (msg.obj != null)
					{
						// This adapter is local to the case; the kba field stays bound to the
						// earlier adapter, which the common tail below refreshes.
						SearchByPricesAdapter kba = new SearchByPricesAdapter(SearchByPriceResultActivity.this,
								listView, mHandler);
						listView.setAdapter(kba);
						listView.setVisibility(View.GONE);
						listView.requestLayout();
						kba.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
					}
					break;
				case 11:
					listView.setAdapter(kba);
					kba.notifyDataSetChanged();
					break;
				case -2:
					// -2 comes from a parse failure, a failed fetch or an offline favourite
					// request; the toast text depends on connectivity at this moment, so while
					// connected it reads as "no results".
					if (appContext.isNetworkConnected())
					{
						UIHelper.ToastMessage(SearchByPriceResultActivity.this, R.string.search_result_null);
					}
					else
					{
						UIHelper.ToastMessage(SearchByPriceResultActivity.this, R.string.network_not_connected);
					}
					break;
				case NETWORK_ERROR:
					listView.onLoadMoreComplete(false);
					UIHelper.ToastMessage(SearchByPriceResultActivity.this, R.string.network_not_connected);
					break;
				case WHAT_DID_MORE:
					kba.notifyDataSetChanged();
					break;
				case 102: // 收藏加入成功
					// Reads m_collect written on the worker thread; the worker assigns it before
					// sending 102 or 103.
					final String message = m_collect.getMessage();
					if ("success".equals(message))
					{
						UIHelper.ToastMessage(SearchByPriceResultActivity.this, "收藏成功");
					}
					else
					{
						UIHelper.ToastMessage(SearchByPriceResultActivity.this, message);
					}
					break;
				case 103: // 收藏加入失败
					UIHelper.ToastMessage(SearchByPriceResultActivity.this, m_collect.getMessage());
					break;

				// msg.obj is set by addcourseFavorite before this code is sent.
				case COLLECTION_FULL:// 本地收藏已经满了
					DialogHelper.dismissSearchToast();
					UIHelper.ToastMessage(SearchByPriceResultActivity.this, msg.obj.toString());
					break;
			}
			// Runs after every code. A page shorter than limit means no more rows, so with 7 rows
			// after the first page the load-more footer is removed.
			if (list.size() < 12)
			{
				listView.rmFooterView();
			}
			kba.notifyDataSetChanged();
			listView.onLoadMoreComplete(false);
			listView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledgebase);
		// Static and assigned here; the handler and all worker threads read it.
		appContext = (AppContext) getApplication();
		// Read as strings and joined into the request URL unchanged; a missing extra becomes the
		// text "null" in the query.
		priceCeilin = getIntent().getStringExtra("priceCeilin");
		priceFloor = getIntent().getStringExtra("priceFloor");
		// Sets the default handler for uncaught exceptions across the whole process, not just this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new com.veldelin.ui.util.UncaughtExceptionHandler(this));
		fromIntent = getIntent();
		appContext.CUR_ACTIVITY = "";
		min = 0;
		ti = "";
		// Handler messages run only after onCreate returns, so kba, assigned below, is in place
		// when the first reply rebinds it.
		init();
		listView.setOnItemClickListener(this);

		kba = new SearchByPricesAdapter(this, listView, mHandler);
		listView.setAdapter(kba);

		listView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener()
		{

			@Override
			public void OnLoadMore()
			{
				if (appContext.isNetworkConnected())
				{
					if (list.size() > 0)
					{
						// List positions run two ahead of list indexes here: last visible position
						// 13 reads the row at index 11.
						min = Integer.parseInt(list.get(listView.getLastVisiblePosition() - 2).id);
					}
					else
					{
						min = 0;
					}
					// The worker reads start when it runs, not when it is queued.
					start = start + limit;
					ThreadPoolUtil.getInstance().execute(new Runnable()
					{
						@Override
						public void run()
						{
							// A null reply reaches the handler as WHAT_DID_MORE with no obj, so
							// nothing is parsed and the adapter is only refreshed.
							String json = getKnowledgeBase(priceFloor,priceCeilin, start+"", limit+"");
							Message msg = mHandler.obtainMessage(WHAT_DID_MORE, json);
							msg.sendToTarget();
						}
					});

				}
				else
				{
					Message msg = new Message();
					msg.what = NETWORK_ERROR;
					mHandler.sendMessage(msg);
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				listView.onScrollStateChanged(view, scrollState);

				boolean scrollEnd = false;
				try
				{
					// True when the footer is the last visible row; any exception from the lookup
					// is swallowed and leaves scrollEnd false.
					if (view.getPositionForView(listView.getFooterView()) == view.getLastVisiblePosition())
						scrollEnd = true;
				}
				catch (Exception e)
				{
				}

				if (scrollEnd && listView.getCurLVSType() != 1)
				{
					Log.i("RZMars", "loadMore.......");
					try
					{
						if (appContext.isNetworkConnected())
						{
							listView.setAutoLoadMoreListener();
							if (list.size() > 0)
							{
								min = Integer.parseInt(list.get(listView.getLastVisiblePosition() - 2).id);
							}
							else
							{
								min = 0;
							}
							start = start + limit;
							ThreadPoolUtil.getInstance().execute(new Runnable()
							{
								@Override
								public void run()
								{
									String json = getKnowledgeBase(priceFloor,priceCeilin, start+"", limit+"");
									Message msg = mHandler.obtainMessage(WHAT_DID_MORE, json);
									msg.sendToTarget();
								}
							});

						}
						else
						{
							Message msg = new Message();
							msg.what = NETWORK_ERROR;
							mHandler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (firstVisibleItem == 0)
				{
					Log.e("log", "滑到顶部");
				}
			}
		});
	}

	public void init()
	{
		// initUI must run first, because every reply the handler processes uses listView.
		initUI();
		initData();
	}
	private void initData()
	{
		DownInfoData();
	}
	private void initUI()
	{
		((TextView) (findViewById(R.id.all_title))).setText("按价格找");
		listView = (PullToRefreshListView) findViewById(R.id.main_list);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// The back button returns result code 1 along with the intent that started this
				// screen.
				gobackWithResult(1, fromIntent);
			}});
	}
	/**
	 * Each call starts a new thread. A signed-in user's request goes to the server, and a
	 * "notLogin" reply falls back to the local store. A guest goes straight to the local store,
	 * which has a size cap. Outcomes arrive as 102 or 103 with the text in m_collect, or as
	 * COLLECTION_FULL with the text in msg.obj.
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo)
	{
		DialogHelper.setSearchMsg(this, "正在收藏...");
		Thread m_thread = new Thread()
		{
			@Override
			public void run()
			{
				if (appContext.isLogin())// 判断是否登录
				{
					if (appContext.isNetworkConnected())
					{
						String theUrl = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id="
								+ knowledgeBaseInfo.id;
						try
						{
							final String result = appContext.addcourseFavorite(theUrl);
							final JSONObject jObject;
							jObject = new JSONObject(result);
							String msg = jObject.getString("message");
							// Compared without case; a server reply of "notLogin" is handled like
							// a guest save.
							if(msg.equalsIgnoreCase("notLogin"))
							{
								m_collect = new Collect();
								Message coll = null;
								try
								{
									coll = new Message();
									final boolean state = appContext.saveLocalCollection(knowledgeBaseInfo);
									if (state)
									{
										coll.what = 102;
										m_collect.setMessage("收藏成功");
									}
									else
									{
										coll.what = 103;
										m_collect.setMessage("您已经收藏了!");
									}
									mHandler.sendMessage(coll);
								}
								catch (AppException e1)
								{
									e1.printStackTrace();
									coll = new Message();
									coll.what = 103;
									m_collect.setMessage("收藏失败");
									mHandler.sendMessage(coll);
								}
							}else if(msg.equalsIgnoreCase("courseId is not number"))
							{
								Message message = new Message();
								message.what = 103;
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(result).getString("message"));
								// The fixed text set last is what the 103 toast shows.
								m_collect.setMessage("课件不存在");
								mHandler.sendMessage(message);
								
							}else if (result != null && !"".equals(result))
							{
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(result).getString("message"));
								m_collect.setSuccess(new JSONObject(result).getBoolean("success"));
								Message message = new Message();
								message.what = 102;
								mHandler.sendMessage(message);
							}
							else
							{
								Message message = new Message();
								message.what = 103;
								m_collect = new Collect();
								m_collect.setMessage("收藏失败");
								mHandler.sendMessage(message);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Message message = new Message();
							message.what = 103;
							m_collect = new Collect();
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(message);
						}
					}
					else
					{
						Message message = new Message();
						// Signed in but offline: -2 produces the not-connected toast, provided
						// connectivity is still down when the handler runs.
						message.what = -2;
						mHandler.sendMessage(message);
					}
				}
				else
				{
					// Guests have a capped local store; when full the item goes through
					// isNotInLocalCollection and the reply is a "full" or "already collected"
					// notice.
					if (appContext.getLocalCollectioSizeIsFull())// 若本地收藏的数量已满
					{
						Message message = new Message();
						message.what = COLLECTION_FULL;
						try
						{
							final boolean state = appContext.isNotInLocalCollection(knowledgeBaseInfo);
							if (state)
							{
								message.obj = getResources().getString(R.string.collection_size_full);
							}
							else
							{
								message.obj = "您已经收藏了!";
							}
						}
						catch (AppException e)
						{
							e.printStackTrace();
							message.obj = "收藏失败";
						}
						mHandler.sendMessage(message);
					}
					else
					{
						m_collect = new Collect();
						Message coll = null;
						try
						{
							coll = new Message();
							final boolean state = appContext.saveLocalCollection(knowledgeBaseInfo);
							if (state)
							{
								coll.what = 102;
								m_collect.setMessage("收藏成功");
							}
							else
							{
								coll.what = 103;
								m_collect.setMessage("您已经收藏了!");
							}
							mHandler.sendMessage(coll);
						}
						catch (AppException e)
						{
							e.printStackTrace();
							coll = new Message();
							coll.what = 103;
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(coll);
						}
					}

				}

			}
		};
		m_thread.start();
	}
	public void DownInfoData()
	{
			DialogHelper.setSearchMsg(this, "请稍候,正在努力加载信息...");
			// Cleared before the request, so the first reply starts from an empty list; start is
			// not reset here.
			list.clear();
			ThreadPoolUtil.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					String json = getKnowledgeBase(priceFloor,priceCeilin, start+"", limit+"");
					Message msg = new Message();
					// Code 11 re-binds the field adapter; the reply travels in the message, and the
					// handler adds its rows to the static list.
					msg.obj = json;
					msg.what = 11;
					mHandler.sendMessage(msg);
				}
			});
	}
	
	
	public String getKnowledgeBase(String priceFloor,String priceCeilin, String start, String limits)
	{
		// Values are concatenated without URL encoding.
		String theUrl = URLs.BASE_URL01 + "mobile.do?action=course&start=" + start + "&priceCeilin="+ priceCeilin + "&priceFloor="+priceFloor
				+ "&limit=" + limits;
		try
		{
			final String knowledgeBasejson = appContext.getKnowledgeBase(theUrl);
			// An empty reply leaves the list as it was and sends no error; only an exception sends
			// -2. The reply goes back to the caller's message, whose handler adds the rows.
			if (knowledgeBasejson != null && !"".equals(knowledgeBasejson))
			{
				return knowledgeBasejson;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// After sending -2 this returns null, so the caller still posts its own message, and
			// the handler skips parsing because obj is null.
			Message msg = new Message();
			msg.what = -2;
			mHandler.sendMessage(msg);
		}
		return null;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		try
		{
			if (appContext.isNetworkConnected())
			{
				System.out.println("dfasdfsdfsdafdsfsdfdsffffffffffffffffffffffff");
				Intent intent = new Intent(this, CourseDetailActivity.class);
				// Positions run one ahead of list indexes, so tapping position 1 opens the course
				// at index 0; any exception is swallowed and the tap does nothing.
				intent.putExtra("course_id", list.get(position - 1).id);
				startActivity(intent);
			}
			else
			{
				UIHelper.ToastMessage(this, R.string.network_not_connected);
			}
		}
		catch (Exception e)
		{
		}
	}
}
