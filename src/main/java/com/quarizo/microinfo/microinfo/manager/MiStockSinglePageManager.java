/*
 * Fetches information entries for given catalog and stock codes off the calling thread and
 * delivers them as display rows to one registered listener. getMiStockSinglePageData hands its
 * arguments to a worker on the cached pool. The worker calls ProtocolCommon, turns the entities
 * into maps with setData and posts them to the handler, which passes them to getListData and on to
 * the listener.
 */
package com.quarizo.microinfo.microinfo.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: MiStockSinglePageManager
 */
public class MiStockSinglePageManager {

	/**
	 * One shared instance, so every caller shares the same pool and listener.
	 */
	private static final MiStockSinglePageManager msspm = new MiStockSinglePageManager();
	/**
	 * A cached pool adds a thread whenever none is idle, so overlapping requests run side by side
	 * and may finish in any order.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();	
	/**
	 * Created with no looper argument, so messages are handled on the looper of the thread that
	 * first loads this class.
	 */
	private MiStockSinglePageManagerHandler msspmh = new MiStockSinglePageManagerHandler();
	/**
	 * Only one listener is held; each result goes to whichever listener is set when it is
	 * delivered, and a replaced listener gets nothing more.
	 */
	private GetDataCompleteListener getDataCompleteListener;
	
	private MiStockSinglePageManager(){}
	public static MiStockSinglePageManager getMiStockSinglePageManager(){
		return msspm;
	}
	
	/**
	 * The request arguments travel to the worker through its own fields, so each call keeps its
	 * own arguments.
	 */
	public void getMiStockSinglePageData(String[] catalogIdArray,String[] stockCodeArray,String latestId,boolean refresh,String offset){
		MiStockSinglePageThread thread = new MiStockSinglePageThread();
		thread.catalogIdArray = catalogIdArray;
		thread.stockCodeArray = stockCodeArray;
		thread.latestId = latestId;
		thread.offset = offset;
		thread.refresh=refresh;
		executorService.execute(thread);
	}
    //请求数据线程
	class MiStockSinglePageThread extends Thread{
			private String[] catalogIdArray;
			private String[] stockCodeArray;
			private String latestId;
			private String offset;
			private boolean refresh;
			/**
			 * Executed by a pool thread rather than started as a Thread of its own; it blocks on
			 * the request, then drops the argument references it no longer needs.
			 */
			@Override
			public void run() {
				List<InformationEntity> informationList = ProtocolCommon.getInstance().
						getInfos(catalogIdArray, stockCodeArray, latestId, refresh, offset);
				catalogIdArray = null;
				stockCodeArray = null;
				latestId = null;
				offset = null;
				// Message 1 carries this request's own rows and 0 means nothing came back.
				// The handler treats both alike.
				if(informationList != null && informationList.size() != 0){
					Log.d("PGK_LOG", "informationList:"+informationList.size());
					msspmh.obtainMessage(1, setData(informationList)).sendToTarget();
				}else{
					msspmh.sendEmptyMessage(0);
				}
			}
	  }
	//数据请求结束后回调监听器
	class MiStockSinglePageManagerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The listener gets the rows of one request, or null when nothing came back.
			getListData((LinkedList<HashMap<String, Object>>) msg.obj);
		}
	}	
	//设置需要显示的数据
	public LinkedList<HashMap<String, Object>> setData(List<InformationEntity> informationList){
		// Every row starts with the unread icon, and its date is passed through
		// DateUtil.showFriendTime. If any entity throws, the rows built before it are kept and the
		// rest are skipped.
		LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
		try {
			for (InformationEntity informationEntity : informationList) {			
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("info_image_state", R.drawable.infoisunread);
				item.put("id", informationEntity.getId());
				item.put("content", informationEntity.getContent());
				item.put("date", DateUtil.showFriendTime(informationEntity.getDate()));
				item.put("catalogId", informationEntity.getCatalogId());
				listData.add(item);
			}
		} catch (Exception e) {
			Log.d("error", e.toString());	
		}
		return listData;
	}
	
	public interface GetDataCompleteListener {

		void getListData(LinkedList<HashMap<String, Object>> data );
		
	}
	public void setGetDataCompleteListener(GetDataCompleteListener l){
		this.getDataCompleteListener = l;
	}
	public void getListData(LinkedList<HashMap<String, Object>> data ){
		// With no listener set, the rows are dropped.
		if (null!=getDataCompleteListener) {
			getDataCompleteListener.getListData(data);
		}
	}

}
