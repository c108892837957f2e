package com.dorvafen.unisdk;

public interface IImage extends IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_IMAGE;

    public static final int SOURCE_CAMERA = 0;
    public static final int SOURCE_PHOTO = 1;

	 /**拍摄照片
	  * 
	  * @param source 0:相机拍照 1:选择相册
	  * @param quality 图片质量
	  * @param maxSize 图片最大尺寸
	  * @param multi 一次是否可以多张
	  */
	 public void takePhoto(int source, int quality, int maxSize, boolean multi);
	 
	 /**上传图片
	  * 
	  * @param url 图片地址
	  */
	 public void uploadImage(String url);
	 
	 /**下载图片
	  * 
	  * @param url 图片地址
	  */
	 public void downloadImage(String url);
}
