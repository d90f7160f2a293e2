// Part of the IM replacement (see V2TIMManager): an image file, told by its URL, size, width and height once it is sent.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMImageElem {
    final String path;
    List<V2TIMImage> imageList;

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;

        private final String uuid;
        private final String url;
        private final int size;
        private final int width;
        private final int height;

        V2TIMImage(String uuid, String url, int size, int width, int height) {
            this.uuid = uuid;
            this.url = url;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getUUID() {
            return uuid;
        }

        /**
         * Every image reports the origin type; the IM SDK's list also holds thumb and large
         * versions.
         */
        public int getType() {
            return V2TIM_IMAGE_TYPE_ORIGIN;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
