package com.dorvafen.unisdk;

public interface IImage extends IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_IMAGE;

    /**
     * Allowed values for the source argument of takePhoto.
     */
    public static final int SOURCE_CAMERA = 0;
    public static final int SOURCE_PHOTO = 1;

	 /**拍摄照片
	  * 
	  * @param source 0:相机拍照 1:选择相册
	  * @param maxW 图片最大宽度
	  * @param maxH 图片最大高度
	  * @param fixedRatio 是否固定宽高比
	  */
	 public void takePhoto(int source, int maxW, int maxH, boolean fixedRatio);
	 
	 /**上传图片
	  * 
	  * @param filePath 图片地址
	  */
	 public void uploadImage(String filePath);
	 
	 /**下载图片
	  * 
	  * @param url 图片地址
	  */
	 public void downloadImage(String url);
}
