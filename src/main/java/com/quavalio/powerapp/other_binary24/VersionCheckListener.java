package com.quavalio.powerapp.other_binary24;

/**
 * 설정 로드(버전 확인) 결과를 받는 리스너
 */
public interface VersionCheckListener {
    void onVersionChecked(boolean checkResult);
}
