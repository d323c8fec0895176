/*
 * Holds one ad's parsed configuration and the byte buffers of its files, and assembles those
 * buffers from chunks. parseConfig fills in the file names and interactive fields from a
 * configuration string. Buffers come either from loadImages and loadResourceData, which read
 * stored files only while their list is empty, or from appendData. writeChunk copies chunks into
 * the buffer at index, starting at writeOffset and growing the buffer as needed, and advanceIndex
 * moves on to the next buffer. The ad type picks the list that buffer operations use: images for
 * image ads, resourceData for every other type.
 */
package com.bravator.sdk.protocol.a;

import android.content.Context;

import com.bravator.sdk.protocol.ResourceLoader;
import com.bravator.sdk.protocol.cmd.ActionType;
import com.bravator.sdk.protocol.cmd.CommandUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdData {
    /**
     * Image buffers, one per loaded or appended file; with the AD_IMAGE type, index and
     * writeOffset refer to this list.
     */
    private List<byte[]> images;
    /**
     * Position of the buffer that writes, reads and resets apply to; setAdType resets it to 0 and
     * advanceIndex adds one.
     */
    private int index;
    private String configData;
    private int writeOffset;
    /**
     * Starts at 1 and gains one per writeChunk, so a value above 1 means chunks were written since
     * the last reset.
     */
    private int writeCount;
    private boolean loaded;
    private boolean finished;
    private List<String> fileNames;
    private boolean interactive;
    private List<byte[]> resourceData;
    private String interactiveUrl;
    private String pagePackageId;
    private AdType adType;

    public AdData() {
        images = new ArrayList<byte[]>();
        index = 0;
        configData = "";
        writeOffset = 0;
        writeCount = 1;
        loaded = false;
        finished = false;
        fileNames = new ArrayList<String>();
        resourceData = new ArrayList<byte[]>();
        interactiveUrl = "";
        pagePackageId = "";
        adType = AdType.enum_AD_NORMAL;
    }

    public final AdType getAdType() {
        return adType;
    }

    public final List<byte[]> loadImages(Context ctx) {
        // Loads only while the list is empty, so later calls return the cached buffers. A name
        // whose load returns null is skipped, so positions in images can fall out of line with
        // positions in fileNames.
        if (images.size() <= 0) {
            for (Iterator<String> it = fileNames.iterator(); it.hasNext();) {
                String filename = it.next();
                ResourceLoader.init();
                byte[] imageData = ResourceLoader.load(ctx, filename);
                if (imageData != null) {
                    images.add(imageData);
                }
            }
        }
        return images;
    }

    public final void setAdType(AdType adType) {
        this.adType = adType;
        // Changing the type switches the list that buffer calls use, so the write position starts
        // over at the first buffer.
        index = 0;
        writeOffset = 0;
        writeCount = 1;
    }

    public final void parseConfig(String data) {
        configData = data;
        // GUID entries are read first. Names are appended, so repeated calls keep adding to the
        // list.
        List<String> values = CommandUtil.getValues(configData, "FileGUID");
        for (Iterator<String> it = values.iterator(); it.hasNext();) {
            String value = it.next();
            fileNames.add(value);
        }
        // FileName values are used only when no file names are held at all, and each one is passed
        // through extractFileName.
        if (fileNames.size() == 0) {
            values = CommandUtil.getValues(configData, "FileName");
            for (Iterator<String> it = values.iterator(); it.hasNext();) {
                String value = it.next();
                value = CommandUtil.extractFileName(value);
                fileNames.add(value);
            }
        }
        String value = CommandUtil.getValue(configData, "ActionType");
        String compareValue = String.valueOf(ActionType.enum_CLICK_TO_INTERACTIVE.getValue());
        CommandUtil.debug();
        // Only an exact string match with the click-to-interactive action number marks the ad
        // interactive. The file URL is read from inside the Interactive value, not from the top
        // level.
        if (value.compareTo(compareValue) == 0) {
            interactive = true;
            pagePackageId = CommandUtil.getValue(configData, "PagePackageID");
            String iData = CommandUtil.getValue(configData, "Interactive");
            interactiveUrl = CommandUtil.getValue(iData, "FileURL");
            CommandUtil.debug();
        } else {
            interactive = false;
        }
    }

    public final void setLoaded(boolean b) {
        loaded = b;
    }

    public final void appendData(byte[] data) {
        // The new buffer goes to the end of the list while index stays where it is, so it becomes
        // the write target only when its position equals index.
        if (adType == AdType.enum_AD_IMAGE) {
            images.add(data);
            writeOffset = 0;
        } else {
            resourceData.add(data);
            writeOffset = 0;
        }

    }

    public final String getPagePackageId() {
        return pagePackageId;
    }

    public final List<byte[]> loadResourceData(Context ctx) {
        if (resourceData.size() <= 0) {
            // Without a page package id there is nothing to load, and the empty list is returned.
            if (pagePackageId.length() > 0) {
                ResourceLoader.init();
                byte[] data = ResourceLoader.load(ctx, pagePackageId);
                if (data != null) {
                    resourceData.add(data);
                }
            }
        }
        return resourceData;
    }

    public final void markFinished(boolean flag) {
        finished = true;
    }

    public final boolean writeChunk(byte[] data) {
        // writeCount grows before the copy. A grown buffer replaces the old one at the same list
        // position, so later reads see the grown copy.
        if (adType == AdType.enum_AD_IMAGE) {
            byte[] imageData = images.get(index);
            writeCount++;
            // Grows by doubling, or to the bytes needed when that is more. For example, a 4-byte
            // buffer at offset 3 receiving 2 bytes becomes 8 bytes.
            if ((writeOffset + data.length) > imageData.length) {
                byte[] newBuf = new byte[Math.max(imageData.length << 1, writeOffset + data.length)];
                CommandUtil.copyBytes(newBuf, 0, imageData, 0, imageData.length);

                images.remove(index);
                images.add(index, newBuf);
                imageData = newBuf;
            }
            CommandUtil.copyBytes(imageData, writeOffset, data, 0, data.length);
            writeOffset += data.length;
        } else {
            byte[] imageData = resourceData.get(index);
            writeCount++;
            if ((writeOffset + data.length) > imageData.length) {

                byte[] newBuf = new byte[Math.max(imageData.length << 1, writeOffset + data.length)];
                CommandUtil.copyBytes(newBuf, 0, imageData, 0, imageData.length);

                resourceData.remove(index);
                resourceData.add(index, newBuf);
                imageData = newBuf;
            }
            CommandUtil.copyBytes(imageData, writeOffset, data, 0, data.length);
            writeOffset += data.length;
        }
        return true;
    }

    public final byte[] getCurrentData() {
        byte[] data;
        if (adType == AdType.enum_AD_IMAGE) {
            data = images.get(index);
        } else {
            data = resourceData.get(index);
        }
        return data;
    }

    public final String getCurrentFileName() {
        String filename;
        if (adType == AdType.enum_AD_IMAGE) {
            // An image index past the end of the name list yields an empty name instead of
            // throwing.
            if (index >= fileNames.size()) {
                filename = "";
            } else {
                filename = fileNames.get(index);
            }
        } else {
            filename = pagePackageId;
        }
        return filename;
    }

    public final int getWriteOffset() {
        return writeOffset;
    }

    /**
     * Clears the current buffer: in images for an image ad, in resourceData otherwise.
     */
    public final void resetChunk() {
        byte[] imageData = getCurrentData();
        CommandUtil.clearBytes(imageData);
        writeOffset = 0;
        writeCount = 1;
    }

    public final void advanceIndex() {
        // For AD_RESOURCE only, the buffer is cut to the bytes written: an 8-byte buffer holding 5
        // written bytes is replaced by a 5-byte copy. Other types keep any spare capacity.
        if (adType == AdType.enum_AD_RESOURCE) {
            byte[] tmpBuffer = new byte[writeOffset];
            CommandUtil.copyBytes(tmpBuffer, 0, getCurrentData(), 0, writeOffset);
            resourceData.remove(index);
            resourceData.add(index, tmpBuffer);
        }
        index++;
        // writeOffset restarts at 0 for the next buffer, but writeCount keeps counting across
        // buffers.
        writeOffset = 0;
    }

    public final String getConfigData() {
        return configData;
    }

    public final int getWriteCount() {
        return writeCount;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final List<String> getFileNames() {
        return fileNames;
    }

    public final boolean isInteractive() {
        return interactive;
    }

    public final String getInteractiveUrl() {
        return interactiveUrl;
    }

    public final boolean hasInteractiveUrl() {
        return interactiveUrl.length() > 0;
    }

    public final boolean isHttpResource() {
        return adType == AdType.enum_AD_RESOURCE_HTTP;
    }

    public final boolean hasPartialData() {
        // For example, after setAdType and one writeChunk of 3 bytes, writeCount is 2 and the
        // offset is 3, giving true; after advanceIndex the offset is 0, giving false.
        return (writeCount > 1) && (writeOffset > 0);
    }
}
