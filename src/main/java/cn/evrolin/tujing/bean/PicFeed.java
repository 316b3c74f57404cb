/*
 * Parcelable record that WaitActivity reads from the "data" extra. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them: id, user_name, user_id,
 * user_headpic, content, last_updated, server_id, is_sync. user_id comes before user_headpic,
 * which differs from the declaration order. Any new field must be added at the same position in
 * both methods, or later values are read into the wrong fields. toString leaves out id.
 */
package cn.evrolin.tujing.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PicFeed
 */
public class PicFeed implements Parcelable  {
    
	public int id;
	public String user_name;
	public String user_headpic;
	public int user_id;
	public String content;
	public String last_updated;
	public int server_id;
	public int is_sync;
	
	
	public PicFeed(){
		
	}
	
	/**
	 * Read order must mirror writeToParcel.
	 */
	public PicFeed(Parcel in){
		
		this.id = in.readInt();
		this.user_name  = in.readString();
		this.user_id = in.readInt();
		this.user_headpic  = in.readString();
		this.content = in.readString();
		this.last_updated = in.readString();
		this.server_id = in.readInt();
		this.is_sync = in.readInt();
	}
	
    /**
     * Android looks up this static field by the name CREATOR to unparcel the object.
     */
    public static final Parcelable.Creator<PicFeed> CREATOR = new Creator<PicFeed>() {  
        @Override  
        public PicFeed createFromParcel(Parcel source) {  
            return new PicFeed(source);  
        }  
  
        @Override  
        public PicFeed[] newArray(int size) {  
            return new PicFeed[size];  
        }  
    }; 
	

    @Override
    public String toString() {
        return "PicFeed[ user_name=" + user_name + ", user_headpic=" + user_headpic + ", content=" + content + ", user_id="+user_id+", last_updated="+last_updated+", server_id="+server_id+",is_sync="+is_sync+"]";
    }
    
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Write order must mirror the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(user_name);
		dest.writeInt(user_id);
		dest.writeString(user_headpic);
		dest.writeString(content);
		dest.writeString(last_updated);
		dest.writeInt(server_id);
		dest.writeInt(is_sync);
		
	}

}
