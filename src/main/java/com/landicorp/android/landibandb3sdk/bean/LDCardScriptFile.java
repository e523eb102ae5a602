/*
 * Parses GBK script text into a main name plus one LDCardScriptFileEntry per AID block, and
 * carries the result through a Parcel. generateFromLandiBytes stores the raw bytes and takes the
 * text inside the first MAIN_START(...) as the name. For each span from AID_START up to the next
 * AID_END, it splits off the parenthesised start argument and the script that follows it.
 * toLandiBytes returns null, so this type is never encoded back to bytes.
 */
package com.landicorp.android.landibandb3sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDCardScriptFile implements Parcelable, LDTransferProtocol
{

    private String mMainName;
    /**
     * Set to the whole input passed to generateFromLandiBytes, not just the MAIN_START part.
     */
    private byte[] mMainStartContent;
    private List mFileEntrys;
    private final String TAG = getClass().getSimpleName();

    public LDCardScriptFile(){

    }

    protected LDCardScriptFile(Parcel in) {
        mMainName = in.readString();
        mMainStartContent = in.createByteArray();
        mFileEntrys = in.createTypedArrayList(LDCardScriptFileEntry.CREATOR);
    }

    public static final Creator CREATOR = new Creator<LDCardScriptFile>() {
        @Override
        public LDCardScriptFile createFromParcel(Parcel in) {
            return new LDCardScriptFile(in);
        }

        @Override
        public LDCardScriptFile[] newArray(int size) {
            return new LDCardScriptFile[size];
        }
    };

    public byte[] getMainStartContent() {
        return mMainStartContent;
    }

    public void setMainStartContent(byte[] mainStartContent) {
        mMainStartContent = mainStartContent;
    }

    public List getFileEntrys() {
        return mFileEntrys;
    }

    public void setFileEntrys(List fileEntrys) {
        mFileEntrys = fileEntrys;
    }
    public String getMainName() {
        return mMainName;
    }

    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    @Override
    public void generateFromLandiBytes(byte[] fileContent) {
        String _accessibilityFileContent = null;
        try {
            this.mMainStartContent = fileContent;
            this.mFileEntrys = new ArrayList();
            _accessibilityFileContent = new String(fileContent,"GBK");
            // Lookbehind and lookahead keep only the text between "MAIN_START(" and the first ")":
            // "MAIN_START(PAY)" gives "PAY". With no match, mMainName keeps its previous value.
            Pattern pMainName = Pattern.compile("(?<=(MAIN_START\\()).*?(?=\\))",Pattern.DOTALL);
            Matcher matcher = pMainName.matcher(_accessibilityFileContent);
            if(matcher.find()) {
                String mainName = matcher.group();
                this.mMainName = mainName;
            }

            // Each match starts at AID_START and stops just before the nearest AID_END, which is
            // not consumed; DOTALL lets a block span several lines.
            Pattern pAidEntry = Pattern.compile("(AID_START).*?(?=(AID_END))",Pattern.DOTALL);
            Matcher matcherAidEntry = pAidEntry.matcher(_accessibilityFileContent);
            while (matcherAidEntry.find()){
                String s = matcherAidEntry.group();

                Pattern pAidStart = Pattern.compile("AID_START\\(.*?\\)",Pattern.DOTALL);
                Matcher matcherAidStart = pAidStart.matcher(s);
                String tmpStart = null;
                if(matcherAidStart.find()) {
                    tmpStart = matcherAidStart.group();
                }
                int lenStart = tmpStart.length();
                // The script is the text after the start call, minus the block's last character.
                // For example, "AID_START(A1)\nXYZ\n" gives "\nXYZ".
                String tmpScript = s.substring(lenStart,s.length()-1);

                // Takes the argument inside the parentheses, "A1" in the example above.
                Pattern pAidStartContent = Pattern.compile("(?<=(AID_START\\()).*?(?=\\))",Pattern.DOTALL);
                Matcher matcherAidStartContent = pAidStartContent.matcher(tmpStart);
                String tmpAidStartContent = null;
                if(matcherAidStartContent.find()) {
                    tmpAidStartContent = matcherAidStartContent.group();
                }

                LDCardScriptFileEntry fileEntry = new LDCardScriptFileEntry();
                fileEntry.setAidStartContent(tmpAidStartContent.getBytes("GBK"));
                fileEntry.setAidScriptContent(tmpScript.getBytes("GBK"));
                this.mFileEntrys.add(fileEntry);

            }

        } catch (IOException e) {
            // IOException comes here only from the GBK encoding name; all three fields are reset
            // to null.
            this.mMainName = null;
            this.mMainStartContent = null;
            this.mFileEntrys = null;
        }
    }



    /**
     * Writes name, raw bytes and entries, the order the Parcel constructor reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMainName);
        dest.writeByteArray(mMainStartContent);
        dest.writeTypedList(mFileEntrys);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
