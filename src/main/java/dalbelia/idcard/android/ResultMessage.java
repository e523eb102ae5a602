/*
 * Holds one recognition result as public fields and is Serializable, so it can be passed whole
 * between components. It has two 20-slot string arrays, return codes that start at -1
 * (ReturnAuthority starts at -10015), a rectangle from x1,y1 to x2,y2 and an untyped list named
 * textNamePosition.
 */
package dalbelia.idcard.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultMessage implements Serializable{

	public String[] GetFieldName = new String[20];
	public String[] GetRecogResult = new String[20];
	public int ReturnGetSubID = -1;
	public int ReturnSaveHeadImage = -1;
	public int ReturnLoadImageToMemory = -1;
	public int ReturnInitIDCard = -1;
	public int ReturnRecogIDCard = -1;
	public int ReturnAuthority = -10015;
	public String ReturnUserData;
	public String ReturnLPFileName;
	public String ReturnGetVersionInfo;
	public String lpFileOut;
	public String lpFileName = "lpFileName";
 	public int isProcessImage=-1;
	public int x1 = 0;
	public int y1 = 0;
	public int x2 = 0;
	public int y2 = 0;
	public String time = "";
	public int ReturnTimes = 0;
	public List textNamePosition = new ArrayList();
}
