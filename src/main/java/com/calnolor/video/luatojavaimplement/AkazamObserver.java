/*
 * Bridges Lua calls to an analytics client agent. execute dispatches on the action name:
 * setClientID passes an id straight to the agent, while sendData flattens a JSON object into a
 * one-element list of string maps and hands it to a background AsyncTask that calls the agent.
 * isSynch reports every action as asynchronous. A static Handler, separate from execute, forwards
 * messages with one id to a Lua callback whose id sits in a shared static field. The context comes
 * from the activity's static field at construction, so it is only as current as that field was
 * then.
 */
package com.calnolor.video.luatojavaimplement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.akazam.analytics.ClientAgent;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android原生调用——>调用Lua
 * 提供setClientID与sendData两个动作
 *
 */
public class AkazamObserver extends LuaContent {

	private static final String ACTION_SetClientID = "setClientID";
	private static final String ACTION_SendData = "sendData";
	private static AkazamObserver instance = null;
	/**
	 * Callback id that m_Handler answers to; while it is null, incoming messages are only traced.
	 */
	public static	 String AkazamObserver_Loading= null;


	/**
	 * The only msg.what value that m_Handler forwards to Lua.
	 */
	public static final int Imessage_id = 0x101;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that first
     * initializes this class.
     */
    public static Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Util.Trace("[AkazamObserver]...msg.what ==" + msg.what);
            //接收到主线程的消息
            if (msg.what == Imessage_id&& AkazamObserver_Loading != null) {
            	Util.Trace("[AkazamObserver]...AkazamObserver_Loading ==" + AkazamObserver_Loading);
                // The message object is turned into text with String.valueOf, so a null obj
                // reaches Lua as the text "null" inside an OK result.
                LuaManager.getInstance().nativeAsyncRet(AkazamObserver_Loading,
	                new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj)).getJSONString());
            }
        }
    };
    
	public Context mContext = null;

	public AkazamObserver(){
		mContext = VenusActivity.appActivity;
	}
	public static AkazamObserver getInstance() {
		if (instance == null){ 
			instance = new AkazamObserver();
			
		}
		return instance;
	}
	@Override
	public boolean isSynch(String action) {
		return false;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// ret stays empty for setClientID, so that action returns OK with an empty string.
		String ret = "";
		int rc = 0;
		LuaResult.Status status = LuaResult.Status.OK;
		Util.Trace("[AkazamObserver]...action ="+action +"...callbackId=="+callbackId);
		try {
			if (action.equals(ACTION_SendData)) {
				// Arguments are read by position as deviceType, deviceId, type and json; a missing
				// or wrongly typed entry throws JSONException, which becomes JSON_EXCEPTION.
				int deviceType = args.getInt(0); 
				String deviceId = args.getString(1);
		    	int type = args.getInt(2);
		    	String json = args.getString(3);
		    	// "0" once the record is handed to the background send, "-1" when the data is no
		    	// JSON object.
		    	rc = sendData(deviceType,deviceId,type,json);
			    ret += String.valueOf(rc);
			} else  if (action.equals(ACTION_SetClientID)) {
				String clientid= args.getString(0);
				setClientID(clientid);
			} else {
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
			return new LuaResult(status, ret);
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
	}
	private void setClientID(String clientid){
		    Util.Trace("the client id is==="+clientid);
	    	ClientAgent clientAgent = ClientAgent.getInstance(mContext);
	    	clientAgent.setClientID(clientid);
	}
	/**
	 * Returns 0 as soon as the task is started, before the agent has sent anything, so the outcome
	 * of the send itself never reaches the caller.
	 */
	public int sendData(int deviceType,String deviceId,int type ,String json) {
	    ClientAgent clientAgent = ClientAgent.getInstance(mContext);
	    Util.Trace("[akazam]...deviceType=" + deviceType + "...deviceId=" + deviceId + "...type=" + type + "...json="+json);
	    
	    int result = 0;
	    List<Map<String,String>> datas = new ArrayList<Map<String, String>>();
	    Map<String,String> map = new HashMap<String, String>();
	    JSONObject js;
		try {
			js = new JSONObject(json);
		
		      Iterator<?> it = js.keys(); 
		      // If walking the keys fails, the entries gathered so far are kept and still sent.
		      try{
		      while(it.hasNext()){//遍历JSON的每个键，并置值
		    	  String key = it.next().toString();
		    	  Util.Trace("the key is==="+key);
		    	  // optString gives every value as text; for example, {"n":5,"ok":true} yields the
		    	  // entries n→"5" and ok→"true".
		    	  String value = js.optString(key);
		    	  Util.Trace("the value is==="+value);
		    	  map.put(key, value);
		      }
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
		      // One map per call, so the agent always receives a one-element list.
		      datas.add(map);
		      // A new task is made for each call because an AsyncTask instance can be executed
		      // only once.
		      sendTask task = new sendTask(clientAgent,deviceType,deviceId,type,datas);
		      task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Reached only when json does not parse as a JSON object; no task is started in that
			// case.
			result = -1;
		}
		Util.Trace("[akazam]...sendData result="+result);
	     return result;
	}
	//采用异步线程解决
	public class sendTask extends AsyncTask<Object, Object, String> {
	     private ClientAgent clientAgent1;
		 private int deviceType1 ;
		  private String deviceId1;
		  private  int type1;
		  private List<Map<String,String>> datas1;
		  
		  public sendTask(ClientAgent clientAgent,int deviceType, String deviceId, int type,List<Map<String,String>> datas) {
			  clientAgent1 = clientAgent;
			  deviceType1 = deviceType;
			  deviceId1 = deviceId;
			  datas1 = datas;
			  type1 = type;
		  }
		 @Override
		protected String doInBackground(Object... params) {
			 Util.Trace("222the deviceType is=="+deviceType1+"=="+"deviceId is=="+deviceId1+"=="+"type is=="+type1+
					 "=="+"datas=="+datas1);
			  // Runs on the AsyncTask worker thread, so the agent's network work stays off the
			  // main thread.
			  clientAgent1.sendData(deviceType1, deviceId1, type1, datas1);  
			return null;
		}

		 @Override
		protected void onPreExecute() {
			Util.Trace("begin it");
		}

		 @Override
		protected void onPostExecute(String s) {
			Util.Trace("dong it");
		}
	}
}
