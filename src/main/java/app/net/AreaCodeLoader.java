/*
 * Reads the first sheet of area_code_data.xls from the app's storage path and fills two parallel
 * lists: cityNames.get(i) is a city, and areaGroups.get(i) holds that city's areas formatted as
 * name(code). Row 0 is treated as a header, and columns 0, 1 and 2 hold city, area and code. On
 * any read failure the stack trace is printed, and the lists stay null or partly filled, possibly
 * with different lengths.
 */
package app.net;

import android.content.Context;

import app.util.CryptoUtil;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AreaCodeLoader {

	public Context context;
	public List<String> cityNames;           // 縣市名稱
	public List<List<String>> areaGroups;    // 以縣市分類的地區名稱 (含郵遞區號)

	public AreaCodeLoader( Context context) {

		this.context = context;
		String filePath = CryptoUtil.getStoragePath(this.context) + "area_code_data.xls";
		File xlsFile = new File(filePath);
		Sheet sheet;

		try {
			// 開啟 Workbook (Excel 活頁簿) 並取得工作表
			sheet = Workbook.getWorkbook(xlsFile).getSheet(0);
			Sheet sheetData = sheet;   // 儲存格在首次讀取時載入
			int rows = sheetData.getRows();   // 取得總列數

			String preCityName = null;
			List<String> groupNames = null;   // 同一縣市列舉
			cityNames = new ArrayList<>();
			areaGroups = new ArrayList<>();

			for (int i = 1; i < rows; i ++) {    // 欄位列, 略過第 0 列

				// 取得欄位資料
				String cityName = sheetData.getCell(0, i).getContents();   // 縣市
				String areaName = sheetData.getCell(1, i).getContents();   // 地區
				String code = sheetData.getCell(2, i).getContents();       // 郵遞區號

				// 初始化
				if (preCityName == null || ! preCityName.equals(cityName)) {
					if (groupNames != null) {
						// 前組資料加入
						areaGroups.add(groupNames);
					}
					groupNames = new ArrayList<>();
					cityNames.add(cityName);
					preCityName = cityName;
				}

				groupNames.add(areaName + "(" + code + ")");
			} // for (i

			// 最後一組資料加入
			if (groupNames != null) {
				areaGroups.add(groupNames);
			}

		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
