/*
 * Replaces StreamLoader's network fetch with reads from the player's segment download task,
 * feeding the bytes through the same FLV tag reader. The base run loop calls fetchRange on a cache
 * miss. Each call reads one block at the current segment offset, hands it to the reader and then
 * acts on the read length.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.download.DownloadState;

class DownloadStreamLoader extends StreamLoader {
	JalnorioSegDownloadTaskRunner downloader;
	
	public DownloadStreamLoader(PlaybackSampleSource config,
			JalnorioMediaPlayerImpl source, long sourceStartTime) {
		super(config, source, sourceStartTime, false);
		this.downloader = source.segmentTask;
	}

	@Override
    void fetchRange(int length) {
		try {
	    	 // Requests are capped at 102400 bytes, so a 300000-byte range is served over several
	    	 // calls.
	    	 byte[] data = new byte[Math.min(102400, length)];
	    	 int readLen = downloader.readSegment(segments[segmentIndex].url, data, 0, data.length, segmentOffset);
	    	 
	            // 是否已经取消当前加载
	            if(cancelled) {
	                return;
	            }
	            
	            int remain = readLen;
	            while(remain > 0) {
	                int copyLength = Math.min(remain, buffer.buffer.length - buffer.bufferPos);
	                System.arraycopy(data, readLen - remain, buffer.buffer, buffer.bufferPos, copyLength);

	                remain = remain - copyLength;
	                buffer.bufferPos = buffer.bufferPos + copyLength;
	                segmentOffset = segmentOffset + copyLength;

	                paused2 = false;
	                flushBuffer();
	                
	                // paused2 was cleared just before the flush, so only a seek raised by that
	                // flush stops the copy and drops the rest of the block.
	                if(paused2 || cancelled) {
	                    return;
	                }
	            }
	            
	            // 再次检查是否已取消
	            if(cancelled) {
	            	return;
	            }
	            
	            if(readLen == -1) {
	            	onSegmentComplete();
	            } else if(readLen < -1) {
	            	if(downloader.getDownloadState() != DownloadState.Running) {
	            		fail();
	            	} else {
	            		sleep(1000);
	            	}
	            }
		} catch(Exception ex) {
			throw DownloadStreamLoader.<RuntimeException>sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
