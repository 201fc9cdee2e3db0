/*
 * Sink for debug images, timings and log lines, with DUMMY_DEBUGGER as a no-op that reports
 * debugging off.
 */
package com.ixneren.common.image;

public abstract class Debugger {
	
	public static Debugger DUMMY_DEBUGGER = new Debugger() {
		
		@Override
		public void saveDebugImage(GrayscaleImage image, String name) {
		}
		
		@Override
		public void recordTime(String message) {
		}
		
		@Override
		public void printTimeReport() {
		}
		
		@Override
		public void log(String message) {
		}
		
		@Override
		public boolean isDebugOn() {
			return false;
		}
	};
	
	public abstract void log(String msg);	
	
	public abstract void saveDebugImage(GrayscaleImage image, String label);
	
	public String saveDebugImage(GrayscaleImage image) {
		// The label is "img_" plus the hex of a random number below 30000, so labels may repeat;
		// it is returned so callers can refer to the saved image.
		String imageLabel = "img_"+Integer.toHexString((int) (Math.random() * 30000));
		saveDebugImage(image, imageLabel);
		return imageLabel;
	}
	
	public abstract void recordTime(String label);
	
	public abstract void printTimeReport();
	
	public abstract boolean isDebugOn();

}
