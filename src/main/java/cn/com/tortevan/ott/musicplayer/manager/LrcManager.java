package cn.com.tortevan.ott.musicplayer.manager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

public class LrcManager {
	public LrcManager(){

	}
	/**
	 * Writes content to url, replacing any existing file, using the platform default charset;
	 * returns false on IOException.
	 */
	public boolean save(String content, String url){	
		boolean success = false;
		// create save url
		File file = new File(url);
		OutputStream outstream = null;
		/**
		 * save lrc content to the file
		 */
		try {
			outstream = new FileOutputStream(file);
			OutputStreamWriter out = new OutputStreamWriter(outstream);
			out.write(content);
			// Closing the writer also closes outstream; on an exception before this line the
			// stream stays open.
			out.close();
			success = true;
			Log.i("manager", "lrc save ok      ");	
		} catch (IOException e) {
			success = false;
			Log.i("manager", "lrc save wrong       ");
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Returns the file's text with each line ending in "\n"; returns an empty string for a
	 * directory or a missing file.
	 */
	public String read(String path){
	    String content =""; 
	    //create a file
	    File file =new File(path);
	    /**
	     * try to stream read the file
	     */
	    if(file.isDirectory()){

	    }else{
	        try {
	            InputStream instream = new FileInputStream(file);     
	            if (instream != null) {  
	                InputStreamReader inputreader = new InputStreamReader(instream);  
	                BufferedReader buffreader = new BufferedReader(inputreader);  
	                String line = "";  
	              //read each line and add into content
	                while (( line = buffreader.readLine()) != null) {  
	                    content += line + "\n";  
	                }  
	                instream.close(); // close the stream
	            }                            
	    } catch (java.io.FileNotFoundException e) {  

	    } catch (IOException e) {
	        e.printStackTrace();}  
	    	}  
	    	    return content;   
	}  
	
	/**
	 * Writes a copy of the lyrics file at oldpath to newpath with time tags, offset tags and empty
	 * lines removed and tag names replaced; returns false when it could not be read or written.
	 */
	public boolean convertlrc(String oldpath,String newpath){
        // Matches tags like [01:23.45]; the unescaped dot accepts any character in that spot.
        Pattern timeTag = Pattern.compile("\\[\\d{2}:\\d{2}.\\d{2}\\]");
        Pattern shortTimeTag = Pattern.compile("\\[\\d{2}:\\d{2}\\]");
        String content ;
        File oldFile = new File(oldpath);
        File newFile = new File(newpath);


        BufferedReader reader =null;
        FileWriter writer =null;

    try{
            reader = new BufferedReader(new FileReader(oldFile));

            writer = new FileWriter(newFile);

            while((content=reader.readLine())!=null){
                // The replacements repeat once per character of the line; after the first pass the
                // tags are already gone.
                for(int i=0;i<content.length();i++){
                    content = timeTag.matcher(content).replaceAll("");
                    content = shortTimeTag.matcher(content).replaceAll("");
                    content = content.replaceAll("\\[offset:\\d{3}\\]","");
                    // Only the tag names are replaced, such as "[ti:" at the start of "[ti:Title]";
                    // lyric words keep their letters.
                    content = content.replace("[ti:","[歌名:");
                    content = content.replace("[ar:","[歌手:");
                    content = content.replace("[al:","[专辑:");
                    content = content.replace("[by:","[Lrc歌词作者:");
                    content = content.replace("[url:","[歌词来源:");
                    content = content.replace("null","");
                }
                // readLine never returns a line containing "\n" or null here, so in practice only
                // empty and "null" lines are dropped.
                if(!"\n".equals(content)&&content!= null&&!"".equals(content)&&!"null".equals(content)){
                System.out.println(content);


            writer.write(content+"\n");}

            }}

            catch (IOException e) {
                System.out.println("出现异常");
                return false;
            }finally{
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
            }
        }
        return true;
    }

	
}
