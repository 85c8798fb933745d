package com.quarizo.microinfo.microinfo.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;

import java.util.ArrayList;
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
	 * One shared instance, so every caller shares the same listData, pool and listener.
	 */
	private static final MiStockSinglePageManager msspm = new MiStockSinglePageManager();
	private ExecutorService executorService = Executors.newCachedThreadPool();	
	private MiStockSinglePageManagerHandler msspmh = new MiStockSinglePageManagerHandler();
	public LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	List<InformationEntity> informationList=new ArrayList<InformationEntity>();
	private GetDataCompleteListener getDataCompleteListener;
	private String[] catalogIdArray;	
	
	private String[] stockCodeArray;
	private String latestId;
	private String offset;
	private boolean refresh;
	
	private MiStockSinglePageManager(){}
	public static MiStockSinglePageManager getMiStockSinglePageManager(){
		return msspm;
	}
	
	/**
	 * The request arguments travel to the worker through fields. A second call made before the
	 * worker starts replaces the first call's arguments.
	 */
	public void getMiStockSinglePageData(String[] catalogIdArray,String[] stockCodeArray,String latestId,boolean refresh,String offset){
		this.catalogIdArray = catalogIdArray;
		this.stockCodeArray = stockCodeArray;
		this.latestId = latestId;
		this.offset = offset;
		this.refresh=refresh;
		executorService.execute(new MiStockSinglePageThread());
	}
    //请求数据线程
	class MiStockSinglePageThread extends Thread{
			@Override
			public void run() {
				informationList = ProtocolCommon.getInstance().
						getInfos(catalogIdArray, stockCodeArray, latestId, refresh, offset);
				// The arguments are cleared once the request returns, so each run needs a fresh
				// call to getMiStockSinglePageData.
				catalogIdArray = null;
				stockCodeArray = null;
				latestId = null;
				offset = null;
				Log.d("PGK_LOG", "informationList:"+informationList.size());
				// Message 1 means rows were appended to listData and 0 means nothing came back.
				// The handler treats both alike.
				if(informationList != null && informationList.size() != 0){
					setData();
					informationList.clear();
					msspmh.sendEmptyMessage(1);
				}else{
					msspmh.sendEmptyMessage(0);
				}
			}
	  }
	//数据请求结束后回调监听器，然后清空数据
	class MiStockSinglePageManagerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The listener gets the live list, which is cleared right after it returns. Copy the
			// rows if they must outlive the call.
			getListData(listData);
		    if (listData == null || listData.size() <= 0) {
		       ;
			}else{
				listData.clear();		
			}
		}
	}	
	//设置需要显示的数据
	public void setData(){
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
	}
	
	public interface GetDataCompleteListener {

		void getListData(LinkedList<HashMap<String, Object>> data );
		
	}
	public void setGetDataCompleteListener(GetDataCompleteListener l){
		this.getDataCompleteListener = l;
	}
	/**
	 * Does nothing when no listener is set.
	 */
	public void getListData(LinkedList<HashMap<String, Object>> data ){
		if (null!=getDataCompleteListener) {
			getDataCompleteListener.getListData(data);
		}
	}

}
