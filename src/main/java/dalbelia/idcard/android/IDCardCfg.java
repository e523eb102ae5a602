/*
 * Provides a settings screen for choosing one of twenty card types and stores the choice in the
 * text file AndroidWT/idcard.cfg under the path from Common.getSDPath(). onCreate reads that file
 * through readtxt, splits it on "==##" and checks the radio button that matches the leading
 * number. The save button builds "<code>==##END" and hands it to StringBufferDemo, which replaces
 * the file, then shows a toast for success or failure. Codes 1 to 16 map to buttons 1 to 16, and
 * buttons 17 to 20 map to 1100, 1000, 1003 and 1004.
 */
package dalbelia.idcard.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalbelia.lisence.Common;
import com.fenvetix.ocr.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class IDCardCfg extends Activity {
	   
	private final static String TAG="IDCardCfg";

	private Button butclose;
	/**
	 * Twenty options whose codes are fixed in two places, the load switch and the save chain in
	 * onCreate, so adding or renumbering an option means editing both.
	 */
	RadioButton radiobutcardtype1;
	RadioButton radiobutcardtype2;
	RadioButton radiobutcardtype3;
	RadioButton radiobutcardtype4;
	RadioButton radiobutcardtype5;
	RadioButton radiobutcardtype6;
	RadioButton radiobutcardtype7;
	RadioButton radiobutcardtype8;
	RadioButton radiobutcardtype9;
	RadioButton radiobutcardtype10;
	RadioButton radiobutcardtype11;
	RadioButton radiobutcardtype12;
	RadioButton radiobutcardtype13;
	RadioButton radiobutcardtype14;
	RadioButton radiobutcardtype15;
	RadioButton radiobutcardtype16;
	RadioButton radiobutcardtype17;
	RadioButton radiobutcardtype18;
	RadioButton radiobutcardtype19;
	RadioButton radiobutcardtype20;

	private Button mbutlog;
	private Button returnbutlog;
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // requestWindowFeature must run before setContentView, or Android throws when the title
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.idcardcfg);
		
        radiobutcardtype1 = (RadioButton)findViewById(R.id.cardtype1);
        radiobutcardtype2 = (RadioButton)findViewById(R.id.cardtype2);
        radiobutcardtype3 = (RadioButton)findViewById(R.id.cardtype3);
        radiobutcardtype4 = (RadioButton)findViewById(R.id.cardtype4);
        radiobutcardtype5 = (RadioButton)findViewById(R.id.cardtype5);
        radiobutcardtype6 = (RadioButton)findViewById(R.id.cardtype6);
        radiobutcardtype7 = (RadioButton)findViewById(R.id.cardtype7);
        radiobutcardtype8 = (RadioButton)findViewById(R.id.cardtype8);
        radiobutcardtype9 = (RadioButton)findViewById(R.id.cardtype9);
        radiobutcardtype10 = (RadioButton)findViewById(R.id.cardtype10);
        radiobutcardtype11 = (RadioButton)findViewById(R.id.cardtype11);
        radiobutcardtype12 = (RadioButton)findViewById(R.id.cardtype12);
        radiobutcardtype13 = (RadioButton)findViewById(R.id.cardtype13);
        radiobutcardtype14 = (RadioButton)findViewById(R.id.cardtype14);
        radiobutcardtype15 = (RadioButton)findViewById(R.id.cardtype15);
        radiobutcardtype16 = (RadioButton)findViewById(R.id.cardtype16);
        radiobutcardtype17 = (RadioButton)findViewById(R.id.cardtype17);
        radiobutcardtype18 = (RadioButton)findViewById(R.id.cardtype18);
        radiobutcardtype19 = (RadioButton)findViewById(R.id.cardtype19);
        radiobutcardtype20 = (RadioButton)findViewById(R.id.cardtype20);
        
        // Stays 0 when the file is missing, unreadable or malformed, and 0 matches no button, so
        // the screen opens with nothing checked.
        int nownativeLogType = 0;
        String strCfg = "";
        // Any read error is only printed, which leaves strCfg empty and falls through to the
        // unchecked state.
        try {
        	strCfg = readtxt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // For example, "1100==##END" splits into ["1100", "END"], and the first piece gives 1100,
        // which checks button 17. An empty string splits into [""], which has length 1, so the
        // value stays 0.
        String []strs = strCfg.split("==##");
        if(strs != null && strs.length>=2){
        	nownativeLogType = String2Int(strs[0]);
        }
        if(nownativeLogType == 1)
        	radiobutcardtype1.setChecked(true);
        if(nownativeLogType == 2)
        	radiobutcardtype2.setChecked(true);
        if(nownativeLogType == 3)
        	radiobutcardtype3.setChecked(true);
        if(nownativeLogType == 4)
        	radiobutcardtype4.setChecked(true);
        if(nownativeLogType == 5)
        	radiobutcardtype5.setChecked(true);
        if(nownativeLogType == 6)
        	radiobutcardtype6.setChecked(true);
        if(nownativeLogType == 7)
        	radiobutcardtype7.setChecked(true);
        if(nownativeLogType == 8)
        	radiobutcardtype8.setChecked(true);
        if(nownativeLogType == 9)
        	radiobutcardtype9.setChecked(true);
        if(nownativeLogType == 10)
        	radiobutcardtype10.setChecked(true);
        if(nownativeLogType == 11)
        	radiobutcardtype11.setChecked(true);
        if(nownativeLogType == 12)
        	radiobutcardtype12.setChecked(true);
        if(nownativeLogType == 13)
        	radiobutcardtype13.setChecked(true);
        if(nownativeLogType == 14)
        	radiobutcardtype14.setChecked(true);
        if(nownativeLogType == 15)
        	radiobutcardtype15.setChecked(true);
        if(nownativeLogType == 16)
        	radiobutcardtype16.setChecked(true);
        // The last four options use non-sequential codes, so their position in the list cannot be
        // derived from the code.
        if(nownativeLogType == 1100)
        	radiobutcardtype17.setChecked(true);
        if(nownativeLogType == 1000)
        	radiobutcardtype18.setChecked(true);
        if(nownativeLogType == 1003)
        	radiobutcardtype19.setChecked(true);
        if(nownativeLogType == 1004)
        	radiobutcardtype20.setChecked(true);
        
		mbutlog = (Button)findViewById(R.id.cardtypesetsave);
		mbutlog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String nativeLog = "";
				// The chain stops at the first checked button in list order. If none is checked,
				// nativeLog stays empty and the file becomes "==##END", which loads back as 0.
				if(radiobutcardtype1.isChecked())
					nativeLog = "1";
				else if(radiobutcardtype2.isChecked())
					nativeLog = "2";
				else if(radiobutcardtype3.isChecked())
					nativeLog = "3";
				else if(radiobutcardtype4.isChecked())
					nativeLog = "4";
				else if(radiobutcardtype5.isChecked())
					nativeLog = "5";
				else if(radiobutcardtype6.isChecked())
					nativeLog = "6";
				else if(radiobutcardtype7.isChecked())
					nativeLog = "7";
				else if(radiobutcardtype8.isChecked())
					nativeLog = "8";
				else if(radiobutcardtype9.isChecked())
					nativeLog = "9";
				else if(radiobutcardtype10.isChecked())
					nativeLog = "10";
				else if(radiobutcardtype11.isChecked())
					nativeLog = "11";
				else if(radiobutcardtype12.isChecked())
					nativeLog = "12";
				else if(radiobutcardtype13.isChecked())
					nativeLog = "13";
				else if(radiobutcardtype14.isChecked())
					nativeLog = "14";
				else if(radiobutcardtype15.isChecked())
					nativeLog = "15";
				else if(radiobutcardtype16.isChecked())
					nativeLog = "16";
				else if(radiobutcardtype17.isChecked())
					nativeLog = "1100";
				else if(radiobutcardtype18.isChecked())
					nativeLog = "1000";
				else if(radiobutcardtype19.isChecked())
					nativeLog = "1003";
				else if(radiobutcardtype20.isChecked())
					nativeLog = "1004";
				
				// The trailing "END" gives the split a second piece, which the loader's length >=
				// 2 check requires.
				String strCfg = "";
				strCfg = strCfg + nativeLog + "==##";
				strCfg = strCfg+"END";
				try {
					// A false return happens when the storage path is empty, and it shows the same
					// failure toast as an IOException.
					if(StringBufferDemo(strCfg)){
						Toast.makeText(getApplicationContext(), "设置成功" , Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getApplicationContext(), "设置失败" , Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "设置失败" , Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		returnbutlog = (Button)findViewById(R.id.cardtypereturn);
		returnbutlog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		butclose = (Button) findViewById(R.id.butclose);
		butclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IDCardCfg.this.finish();
			}
		});
    }
    
    /**
     * Recreates the config file so that it holds exactly strCfg. It returns false when the storage
     * path is empty, returns true once the write and close complete, and lets any IOException from
     * file creation or writing reach the caller.
     */
    public boolean StringBufferDemo(String strCfg) throws IOException {
    	boolean bsucess = true;
    	Common common = new Common();
    	String strFilePath = "";
    	String strSDPath = common.getSDPath();
    	if(strSDPath.equals("") || strSDPath==null)
    		return false;
    	else
    		strFilePath = strSDPath +"/AndroidWT";
    	StringBuffer sBuffer = new StringBuffer();
        File f = new File(strFilePath);
        if (!f.exists()) {
	        // Creates AndroidWT and any missing parents so that createNewFile below has a
	        // directory to create the file in.
	        f.mkdirs();
        }
        File fileIDCardDir = new File(strFilePath + "/idcard.cfg");  
        // Deleting first means the append-mode stream below starts on an empty file, so the old
        // contents are replaced rather than extended.
        if(fileIDCardDir.exists()){
        	fileIDCardDir.delete();
        }
        fileIDCardDir.createNewFile();
        FileOutputStream outFile = new FileOutputStream(fileIDCardDir,true);  
        // The loop runs once, with i equal to 0, so the buffer holds only strCfg when it is
        // written as UTF-8.
        for(int i=0; i<=0; i++){
        	sBuffer.append(strCfg);
        	outFile.write(sBuffer.toString().getBytes("utf-8"));
        }
        outFile.close();
        return bsucess;  
    }
    
    /**
     * Returns 0 for null, empty or non-numeric input. For example, "12" gives 12, while "abc"
     * prints the parse error and gives 0.
     */
    public int String2Int(String str) {
    	int nRet = 0;
    	if (str == null || str.equals("")) {
    		return nRet;
    	}
    	try {
    		nRet = Integer.parseInt(str);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return nRet;
    } 
    
    /**
     * Returns the whole config file as one string, or an empty string when the storage path is
     * empty or the file does not exist.
     */
    public String readtxt() throws IOException {
    	Common common = new Common();
		String strSDPath = common.getSDPath();
		String strdriName = "";
    	if(!strSDPath.equals("") && strSDPath != null){
    		strdriName = strSDPath + "/AndroidWT/idcard.cfg";
    		File driver = new File(strdriName);
    		if (!driver.exists()) {
				return "";
			}
    		FileReader reader = new FileReader(strdriName);
    		BufferedReader br = new BufferedReader(reader);
    		String lineTxt = null;
    		lineTxt = br.readLine();
    		String strTxt = "";
    		// Lines are joined with no separator, so a file written as "5==##" plus a newline plus
    		// "END" still reads back as "5==##END".
    		while (lineTxt != null) {
    			strTxt += lineTxt;
    			lineTxt = br.readLine();
    		}
    		br.close();
    		reader.close();
    		return strTxt;
    	}
		return "";
    }
    
    @Override  
    protected void onStop() {  
         // Finishing on stop closes the screen as soon as it leaves view, so returning to it
         // always re-runs onCreate and re-reads the file.
         super.onStop();  
    	 this.finish();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
}
