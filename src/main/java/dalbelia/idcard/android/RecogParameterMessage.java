/*
 * Carries the parameters of one recognition request as public mutable fields, which callers set
 * directly before passing the object on. Unset fields keep the defaults shown here: empty strings,
 * null arrays, false flags and 0. The exceptions are nMainID at 2, GetSubID and GetVersionInfo at
 * true, idcardRotateDegree at 1 and otherRotateDegree at 3.
 */
package dalbelia.idcard.android;

public class RecogParameterMessage {
	
	public int nTypeInitIDCard = 0;
	public int nTypeLoadImageToMemory = 0;
	public int nMainID = 2;
	public int[] nSubID = null;
	public boolean GetSubID = true;
	public String lpHeadFileName = "";
	public String lpFileName = "";
	public boolean GetVersionInfo = true;
	public String sn = "";
	public String logo = "";
	public boolean isCut = false;
	public String authfile = "";
	public boolean isAutoRecog = false;
	/**
	 * The frame bytes travel together with nv21_width and nv21_height, and the bounds fields below
	 * them.
	 */
	public byte[] nv21bytes = null;
	public int nv21_width;
	public int nv21_height;
	public int left, top, right, bottom, width, height;
	public int nRotateType;
	public String userdata = "";
	public int[] array = null;
	public String dateFilePath = "";
	public String devcode = "";
	public String versionfile = "";
	public int triggertype = 0;
	public boolean isCheckDevType = false;
	public boolean isSaveCut = false;
	public int multiRows = 0;
	public boolean isAutoClassify = false;
	public String server = "";
	public int ncheckmrz = 0;
	public boolean isOnlyClassIDCard = false;
	public boolean isGetRecogFieldPos = false;
	public int idcardRotateDegree = 1;
	public int otherRotateDegree = 3;
	public String cutSavePath = "";
	public boolean useOldAuth = false;
	public String oldAuthParam = "";

}
