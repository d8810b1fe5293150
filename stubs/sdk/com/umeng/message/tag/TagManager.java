// Stand-in for the Umeng push SDK's TagManager (the real SDK is not available here).
// Keeps the tags in memory.
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagManager {

    private final List<String> tags = new ArrayList<String>();

    public synchronized Result add(String... newTags) {
        for (String tag : newTags) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return new Result();
    }

    public synchronized List<String> list() {
        return new ArrayList<String>(tags);
    }

    public static class Result {
        @Override
        public String toString() {
            return "status:ok";
        }
    }
}
