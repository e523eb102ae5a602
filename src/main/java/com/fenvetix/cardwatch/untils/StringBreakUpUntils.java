package com.fenvetix.cardwatch.untils;

public class StringBreakUpUntils {

    /**
     *分割字符串的方法
     * @param str  要分割的字符串
     * @param chats 分割的标识符号
     * @return 返回的分割后的字符串数组
     */
    public static String[] split(String str, String  chats){
      // Returns null, not a one-element array, when the separator is absent. String.split treats
      // the separator as a regular expression.
      return   str.contains(chats)?str.split(chats):null;
        
    }
    /**
     * 把分割后的子强组成带分割标识的大字符串
     * @param strs   字符串数组
     * @param joinChars  拼接的字符
     * @return 拼接后去掉最后一个字符的字符串
     */
    public static String join(String[] strs,String joinChars){
        StringBuffer buffer=new StringBuffer();
        String rstr="";
        if (strs.length>0){
            for(int i=0;i<strs.length;i++){
                buffer.append(strs[i]+joinChars);
            }
            rstr=buffer.toString();
            // Drops only the last character, which removes a one-character separator: {"a","b"}
            // with "," gives "a,b".
            return rstr.substring(0,rstr.length()-1);
        }else {
            return  rstr;
        }


    }


    // hex转int
        public  static  int hexToInt(String hex){


            // Throws NumberFormatException on input that is not hexadecimal.
            return Integer.parseInt(hex,16);


        }


    // int转 hex


        public  static String intToHex(int hex){


            return Integer.toHexString(hex);


        }

}
