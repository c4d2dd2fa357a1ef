package com.solvano.hunter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.model.ThemeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 
 * 对主题的选取顺序
 * 
 *
 */
public class ThemeOrder {
	
	/**
	 * fromString returns null for any stored name that isn't one of these constants; getNextTheme
	 * then takes the default-theme branch.
	 */
	public enum ORDER_TYPE {
		RANDOM,SEQUENCE, DEFAULT;
		private static final Map<String, ORDER_TYPE> stringToEnum = new HashMap<String, ORDER_TYPE>();
		static {
			for (ORDER_TYPE type: values()){
				stringToEnum.put(type.toString(), type);
			}
		}

		public static ORDER_TYPE fromString(String symbol){
			return stringToEnum.get(symbol);
		}
	}
	
	private ORDER_TYPE  order_type = ORDER_TYPE.RANDOM;		// 默认主题选行规则
	private static ThemeOrder themeorder = null;
	private int     previousThemeIndex = 0;
	private int     missedThemeCount = 0;	// 连续缺失主题文件夹的次数
	private ThemeListModel thmlm=new ThemeListModel();
	private Random random=new Random();
	private SharedPreferences ThemeOrderInfo = null;	// 主题选取模式及默认主题共享参数
	String Tag = "theme_order";
	String meipingpath = Utils.getSDCardPath()+"/solvano/"+mConfig.PATH_LOCAL_THEME;
	
	/**
	 * @Title ThemeOrder
	 * @param context上下文对像
	 * @purpose 构造函数，初始化及读出share参数中的相关信息
	 */
	private ThemeOrder(Context context)
	{	
		readSharedPrefData(context);
	}
	/**
	 * @Title getThmOrderInstance
	 * @param context上下文对像
	 * @return	当前创建的对像
	 * @uupose 主体列表建起操作对象
	 */
	public static ThemeOrder getThmOrderInstance(Context context)
	{
		if(themeorder==null)
		{
			themeorder=new ThemeOrder(context);
		}
		return themeorder;
	}
	
	/**
	 * @Title getNextTheme
	 * @param context上下文对像
	 * @purpose 获取一张主题图片
	 */
	public void getNextTheme(final Context context){
		
		// The shared list is built only once, in this order: made themes, local themes, then
		// built-in defaults.
		if(DataModel.getInstance().tlm==null)
		{
			ThemeListModel thml=new ThemeListModel();
			thml.ClearData();
			thml.readMake(DataModel.getInstance().sdFilePath+mConfig.PATH_MAKE_THEME, "make",0);  // 加入制作主题
			thml.readLocal(DataModel.getInstance().sdFilePath+mConfig.PATH_LOCAL_THEME, "local",0);  // 加入本地主题
			thml.readDefault(context, 0);
			DataModel.getInstance().setTlm(thml);
		}
		ThemeListModel tlm=DataModel.getInstance().tlm;
			
		// Indexes below, including previousThemeIndex, refer to this copy of the shared list.
		thmlm.ClearData();
		
		for(int i=0;i<tlm.Count();i++)
		{
			ThemeListData bmodel=(ThemeListData) tlm.GetData(i);
			thmlm.AddData(bmodel);
		}
		
		int themeindex = 0;
		
		if(order_type == ORDER_TYPE.RANDOM)
			themeindex=getRandomData();
		else if(order_type == ORDER_TYPE.SEQUENCE)
			themeindex=getSequenceData();
		else
			themeindex=getDefaultData(context);
		final ThemeListData thmld=(ThemeListData) thmlm.GetData(themeindex);
		if(thmld!=null)
		{
			ThemeListData preThemeData = null;
			if(previousThemeIndex >= 0) // -1 表示尚无上次的主题
				preThemeData=(ThemeListData) thmlm.GetData(previousThemeIndex);
			// Outside DEFAULT mode, picking the same tid as last time changes nothing. DEFAULT
			// reapplies its theme every time.
			if(preThemeData!=null && preThemeData.tid.equals(thmld.tid) && order_type != ORDER_TYPE.DEFAULT){
				return;
			}
			final int temindex = themeindex;
			// The folder delete and copy run off the caller's thread, and the state is updated
			// from there.
			new Thread(){
				 public void run(){
					String fileFrom;
					if(thmld.type==4)
					{
						fileFrom=Utils.getSDCardPath()+"/solvano/"+mConfig.PATH_MAKE_THEME+thmld.tid;
					}
					else
					{
						fileFrom=Utils.getSDCardPath()+"/solvano/"+mConfig.PATH_UNZIP_THEME+thmld.tid;
					}
					boolean resultCopy=false;	
					if(FileUtils.fileIsExists(fileFrom))
					{
						// The old current folder is removed before the copy, so files from the
						// previous theme don't remain.
						FileUtils.delFolder(meipingpath+"current");
						resultCopy=FileUtils.copy(fileFrom, meipingpath+"current");	
					}
					else
					{
						// A missing source folder is recorded as the previous index so the next
						// pick moves past it. The retry is skipped in DEFAULT mode, once as many
						// folders as there are themes were missing in a row, or when there are
						// exactly two themes and the index is 1.
						previousThemeIndex = temindex;
						missedThemeCount++;
						if(order_type != ORDER_TYPE.DEFAULT && missedThemeCount < thmlm.Count()
								&& !(thmlm.Count()==2 && previousThemeIndex==1))
							getNextTheme(context);
						else
							missedThemeCount = 0;
					}
		
					// Index and mode are saved only after a successful copy.
					if(resultCopy)
					{
						previousThemeIndex = temindex;
						missedThemeCount = 0;
						saveSharedPrefData(context);		// 保存新状态
						ThemeModel.setVoice(context,  thmld);
					}
				}
			}.start();	
		}
	}
	/**
	 * @Title setThemeOrderType
	 * @param type 主体选取模式
	 * @return 无
	 * @purpose 设置当前选取主体模式
	 */
	public void setThemeOrderType(ORDER_TYPE type,Context context)
	{
		this.order_type=type;
		if(order_type == ORDER_TYPE.SEQUENCE)
			previousThemeIndex = -1;	// 顺序模式从第一个主题开始
		saveSharedPrefData(context);
	}
	/**
	 * @Title getThemeOrderType
	 * @return 当前主体显示模式
	 */
	public ORDER_TYPE getThemeOrderType(){
		return order_type;
	}
	/**
	 * @Title setDefaultTheme
	 * @param context	上下文对象
	 * @param themeid			默认主题ID
	 * @return	无
	 * @purpose 设置默认主题ID
	 */
	public void setDefaultTheme(Context context,String themeid){
		ThemeOrderInfo = context.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ThemeOrderInfo.edit();
		editor.putString("defaultthemeid", themeid);
		editor.commit();
	}
	/**
	 * @Title saveSharedPrefData
	 * @param context程序上下午对象
	 * @return 无
	 * @purpose 保存当前主体的选取信息
	 */
	private void saveSharedPrefData(Context context){
		ThemeOrderInfo = context.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ThemeOrderInfo.edit();
		editor.putInt("previous", previousThemeIndex);
		editor.putString("ordertype", order_type.toString());
		editor.commit();
	}
	/**
	 * @Title readSharedPrefData
	 * @param  context 程序上下文对象
	 * @return	无
	 * @purpose 读出主题显示的各种参数
	 */
	private void readSharedPrefData(Context context){
		ThemeOrderInfo = context.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
		
		// -1 when nothing was saved yet, meaning there is no previous theme.
		int themeindex = ThemeOrderInfo.getInt("previous", -1);
		previousThemeIndex = themeindex;
		
		String themeordertype = ThemeOrderInfo.getString("ordertype", ORDER_TYPE.RANDOM.toString());
		order_type = ORDER_TYPE.fromString(themeordertype);
	}
	/**
	 * @Title getRandomData
	 * @return		下一个随机数
	 * @purpose 随机数选取主体时的方法
	 */
	private int getRandomData(){
		int rand=0,maxnum=0;
		maxnum=thmlm.Count();
		// maxnum must be at least 1, because % by zero throws ArithmeticException.
		if(maxnum==1)
			return 0;	// 只有一个主题时无法换成不同的主题
		ThemeListData thmld=null;
		ThemeListData preThemeData = null;
		if(previousThemeIndex >= 0)
			preThemeData=(ThemeListData) thmlm.GetData(previousThemeIndex);
		do
		{
			// nextInt may be negative, so % gives a value in (-maxnum, maxnum) and abs folds it
			// into range. Example: -7 % 5 = -2, giving 2.
			rand=Math.abs(random.nextInt()%maxnum);
			thmld=(ThemeListData) thmlm.GetData(rand);
			
		}while(thmld==null  || ((preThemeData!=null) && thmld.tid.equals(preThemeData.tid)));
		return rand;
	}
	/**
	 * @Title getSequenceData
	 * @return 下一个顺序数
	 * @purpose 顺序为主题获得下一个选取数
	 */
	private int getSequenceData(){
		int maxnum=thmlm.Count();
		int currentIndex = 0;
		currentIndex = previousThemeIndex+1;
		// Wraps to the start. Example: previous 4 with 5 themes gives 5, which becomes 0.
		if(currentIndex >= maxnum)
			currentIndex = 0;
		
		return currentIndex;
	}
	/**
	 * @Title getDefaultData
	 * @param context	程序上下文对象
	 * @return		默认主题的索引
	 * @purpose 获取默认主题的索引
	 */
	private int getDefaultData(Context context){
		ThemeOrderInfo = context.getSharedPreferences("ThemeOrderInfo", Context.MODE_PRIVATE);
			
		String themeid = ThemeOrderInfo.getString("defaultthemeid", null);
		List<BaseData> themelist = thmlm.getModelList();
		int current = 0;
		// The last match wins. With no match, or no saved id, index 0 is used.
		for(int i=0; i<themelist.size(); i++)
		{
			BaseData base = themelist.get(i);
			ThemeListData themld = (ThemeListData) base;
			if(themld.tid.equals(themeid))
				current = i;
		}
		return current;
	}
}
