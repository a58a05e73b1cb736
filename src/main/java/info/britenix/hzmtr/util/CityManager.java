/*
 * Keeps the current city's settings in one shared instance of City, and also reads text files into
 * strings. parseLocationCityList opens the city's database through DBAdapter and copies the
 * matching city row into the inherited fields. It then has StationManager load from the same open
 * adapter, and closes the adapter after that. readFile is a standalone helper that joins the lines
 * of a text file.
 */
package info.britenix.hzmtr.util;

import android.content.Context;
import android.database.Cursor;

import info.britenix.hzmtr.models.City;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 城市信息管理器
 */
public class CityManager extends City{
	
	/** 单例模式,保证对象的唯一 **/
	private static CityManager mSinglenton;
	
	private CityManager() {}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static CityManager getSingleton() {
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if(mSinglenton == null) {
			mSinglenton = new CityManager();
		}
		return mSinglenton;
	}

	/**
	 * 解析当前城市信息
	 * @param cityId:城市ID
	 */
	public void parseLocationCityList(Context mContext,int cityId) {   
		DBAdapter mdb = new DBAdapter(mContext);
		mdb.open(String.valueOf(cityId));
		Cursor mCur = mdb.queryCityInfo(String.valueOf(cityId));
		// When no row matches, the fields keep their former values.
		if (mCur != null && mCur.moveToFirst()) {
			setCityID(mCur.getInt(mCur.getColumnIndex("CityID")));
			setCityNameChs(mCur.getString(mCur.getColumnIndex("Name")));
			setCityNameZht(mCur.getString(mCur.getColumnIndex("NameZht")));
			setCityNameEn(mCur.getString(mCur.getColumnIndex("NameEN")));
			setCardNameChs(mCur.getString(mCur.getColumnIndex("CardName")));
			setCardNameZht(mCur.getString(mCur.getColumnIndex("CardNameZht")));
			setCardNameEn(mCur.getString(mCur.getColumnIndex("CardNameEN")));
			setMetroNameChs(mCur.getString(mCur.getColumnIndex("Metro")));
			setMetroNameZht(mCur.getString(mCur.getColumnIndex("MetroZht")));
			setMetroNameEn(mCur.getString(mCur.getColumnIndex("MetroEN")));
			setCurrency(mCur.getString(mCur.getColumnIndex("Currency")));
			setLocalVersion(mCur.getString(mCur.getColumnIndex("AndroidVersion")));
			setRateCard(mCur.getFloat(mCur.getColumnIndex("RateCard")));
			setRateCardConce(mCur.getFloat(mCur.getColumnIndex("RateCardConce")));
			setRateConce(mCur.getFloat(mCur.getColumnIndex("RateConce")));
			setRateStudent(mCur.getFloat(mCur.getColumnIndex("RateStudent")));	
		}
		if (mCur != null)
			mCur.close();
		// This must run before mdb.close(), since StationManager reads through this same adapter;
		// it runs even when no city row was found.
		StationManager.getSingleton().load(mdb);
		mdb.close();			
	}
	
	/**
	 * 读取文本文件到字符串
	 * @param filePath
	 * @return
	 */
    public static String readFile(String filePath) {
    	 
        // Lines are joined with no separator, so a file holding "ab" and "cd" yields "abcd". A
        // missing file or a read error returns the text gathered so far, which is "" if nothing
        // was read.
        File textFile = new File(filePath);        
        BufferedReader reader = null;
        String laststr = "";
        // The counter starts at 1 only to number the lines printed to standard output.
        int line = 1;
        try {   
           reader = new BufferedReader(new FileReader(textFile));
           String tempString = null;
 
           while ((tempString = reader.readLine()) != null) {
                // 显示行号
               System.out.println("line " + line + ": " + tempString);
               laststr += tempString;
               line++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try { 
                    reader.close(); 
                } catch (IOException e1) {
                }
            }
        }
		return laststr;
    }	
	
	
}
