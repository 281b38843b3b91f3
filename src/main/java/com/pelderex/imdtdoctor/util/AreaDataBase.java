/*
 * Reads a four-level area hierarchy from the SQLite table shulan_user_area and turns it into
 * nested lists of provinces, cities, districts and roads. copyDatabase puts the shipped database
 * file on disk and has to run before getAreaData, which walks the rows in table order and groups
 * them whenever the level column falls. The results live in static fields, so every instance and
 * every getter sees the same lists.
 */
package com.pelderex.imdtdoctor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.pelderex.imdtdoctor.entity.AddressEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class AreaDataBase {
	
	/**
	 * These lists are static and are not cleared here, so each getAreaData call appends to them
	 * again. Entry p of cityList is filled from the rows that follow province p, and districtList
	 * and roadList nest one and two levels deeper in the same way.
	 */
	private static ArrayList<AddressEntity> proList = new ArrayList<>();
	private static ArrayList<ArrayList<AddressEntity>> cityList = new ArrayList<>();
	private static ArrayList<ArrayList<ArrayList<AddressEntity>>> districtList = new ArrayList<>();
	private static ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> roadList = new ArrayList<>();
	
	/**
	 * Environment.getDataDirectory() is normally "/data", giving
	 * "/data/data/com.pelderex.imdtdoctor/area.db".
	 */
	private String databasePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.pelderex.imdtdoctor";
	private String dbName = "AreaDb.db";
	private String databaseFilename = databasePath + "/area.db";
	
	public void getAreaData(){
		// If copyDatabase has not run, openOrCreateDatabase creates an empty file here and the
		// query fails because the table is missing. copyDatabase would then keep that empty file,
		// since it only checks whether the file exists.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		Cursor cursor = db.query("shulan_user_area", null, null, null, null, null, null);
		int id;
		String code;
		String pcode;
		String name;
		int level;
		int prevLevel = 1;
		
		ArrayList<AddressEntity> tmpCityAll = new ArrayList<>();
		ArrayList<AddressEntity> tmpDistrict = new ArrayList<>();
		ArrayList<ArrayList<AddressEntity>> tmpDistrictAll = new ArrayList<>();
		ArrayList<AddressEntity> tmpRoad = new ArrayList<>();
		ArrayList<ArrayList<AddressEntity>> tmpRoadAll = new ArrayList<>();
		ArrayList<ArrayList<ArrayList<AddressEntity>>> tmpRoadAllAll = new ArrayList<>();
		
		// Rows have to come depth-first: a province, then each of its cities, with each city
		// followed by its districts and each district by its roads. A row first goes into the list
		// for its level, and then a drop in level closes the open groups below it.
		while(cursor.moveToNext()){
			id = cursor.getInt(cursor.getColumnIndex("ID"));
			code = cursor.getString(cursor.getColumnIndex("code"));
			pcode = cursor.getString(cursor.getColumnIndex("pcode"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			level = cursor.getInt(cursor.getColumnIndex("leavel"));
			
			// Worked trace for P1 C1 D1 R1 R2 D2 R3 C2 D3 P2: D2 closes roads [R1,R2]. C2 closes
			// [R3], then districts [D1,D2] and roads [[R1,R2],[R3]]. P2 closes cities [C1,C2],
			// districts [D3] and roads [] for D3, and appends the province's groups.
			switch (level) {
			case 1: proList.add(new AddressEntity(code, name)); break;
			case 2: tmpCityAll.add(new AddressEntity(code, name)); break;
			case 3: tmpDistrict.add(new AddressEntity(code, name)); break;
			case 4: tmpRoad.add(new AddressEntity(code, name)); break;
			// Rows at any other level add no entry, but they still become prevLevel and so count
			// in the drop check.
			default : break;
			}
			
			if(level < prevLevel){
				if(level == 1){
					// Copies are stored because the working lists are cleared right after this and
					// reused for the next group.
					cityList.add(new ArrayList<AddressEntity>(tmpCityAll));
					tmpCityAll.clear();
					tmpDistrictAll.add(new ArrayList<AddressEntity>(tmpDistrict));
					tmpDistrict.clear();
					districtList.add(new ArrayList<ArrayList<AddressEntity>>(tmpDistrictAll));
					tmpDistrictAll.clear();
					
					tmpRoadAll.add(new ArrayList<AddressEntity>(tmpRoad));
					tmpRoad.clear();
					tmpRoadAllAll.add(new ArrayList<ArrayList<AddressEntity>>(tmpRoadAll));
					tmpRoadAll.clear();
					roadList.add(new ArrayList<ArrayList<ArrayList<AddressEntity>>>(tmpRoadAllAll));
					tmpRoadAllAll.clear();
				}
				else{
					if(level == 2){
						tmpRoadAll.add(new ArrayList<AddressEntity>(tmpRoad));
						tmpRoad.clear();
						tmpDistrictAll.add(new ArrayList<AddressEntity>(tmpDistrict));
						tmpDistrict.clear();
						
						tmpRoadAllAll.add(new ArrayList<ArrayList<AddressEntity>>(tmpRoadAll));
						tmpRoadAll.clear();
					}
					else{
						tmpRoadAll.add(new ArrayList<AddressEntity>(tmpRoad));
						tmpRoad.clear();
					}
				}
			}
			
			prevLevel = level;
		}
		// No row follows the last province, so its groups are closed here when it has cities.
		if(!tmpCityAll.isEmpty()){
			cityList.add(new ArrayList<AddressEntity>(tmpCityAll));
			tmpDistrictAll.add(new ArrayList<AddressEntity>(tmpDistrict));
			districtList.add(new ArrayList<ArrayList<AddressEntity>>(tmpDistrictAll));
			tmpRoadAll.add(new ArrayList<AddressEntity>(tmpRoad));
			tmpRoadAllAll.add(new ArrayList<ArrayList<AddressEntity>>(tmpRoadAll));
			roadList.add(new ArrayList<ArrayList<ArrayList<AddressEntity>>>(tmpRoadAllAll));
		}
		cursor.close();
		db.close();
		setProList(proList);
		setCityList(cityList);
		setDistrictList(districtList);
		setRoadList(roadList);
	}
	
	/**
	 * Copies the shipped area table (the asset dbName) to databaseFilename, once.
	 */
	public void copyDatabase(Context context) {
		File file = new File(databaseFilename);
		if (file.exists()) {
			return;
		}
		// This creates the app directory if it is missing. The existence check above matters
		// because Files.copy fails when the target already exists.
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(dbName)) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			// A failed copy is only logged, and the method returns normally, so the caller cannot
			// tell that it failed.
			Log.e("AreaDataBase", "copy " + dbName + " failed", e);
		}
	}

	public ArrayList<AddressEntity> getProList() {
		return proList;
	}

	public void setProList(ArrayList<AddressEntity> proList) {
		AreaDataBase.proList = proList;
	}

	public ArrayList<ArrayList<AddressEntity>> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<ArrayList<AddressEntity>> cityList) {
		AreaDataBase.cityList = cityList;
	}

	public ArrayList<ArrayList<ArrayList<AddressEntity>>> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(ArrayList<ArrayList<ArrayList<AddressEntity>>> districtList) {
		AreaDataBase.districtList = districtList;
	}

	public ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> getRoadList() {
		return roadList;
	}

	public void setRoadList(ArrayList<ArrayList<ArrayList<ArrayList<AddressEntity>>>> roadList) {
		AreaDataBase.roadList = roadList;
	}

}
