// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the lines of a text recognition.
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList = new ArrayList<>();

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }

    public void addWord(WordSimple word) {
        wordList.add(word);
    }
}
