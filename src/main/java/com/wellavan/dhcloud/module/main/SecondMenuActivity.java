/*
 * Shows a titled grid of sub-menu entries. The MenuInfo list and title arrive as intent extras,
 * and the list feeds SecondMenuAdapter. A tapped cell's entry is handed to
 * PrintHelper.processClickMenuItem, and the back image simply finishes.
 */
package com.wellavan.dhcloud.module.main;

import app.util.PrintHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.bean.SecondMenuAdapter;

import java.util.ArrayList;

/**
 * 二级栏目页面
 */
public class SecondMenuActivity extends BaseActivity {
    private String title;
    private ArrayList menus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_second_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        menus = (ArrayList)getIntent().getSerializableExtra("menus");
        // Falls back to an empty list when the extra is missing, so the adapter and the click
        // lookups get a list rather than null.
        if(null == menus){
            menus = new ArrayList();
        }
        // title may be null if the extra is absent; setText then receives null.
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initView() {
        findViewById(R.id.img_back).setOnClickListener(this::onBackClicked);
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(title);

        GridView menuGrid = findViewById(R.id.menu_grid);
        SecondMenuAdapter menuAdapter = new SecondMenuAdapter(this, menus);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same menus list given to the adapter; the cast assumes
                // every entry is a MenuInfo, and a null entry is skipped.
                MenuInfo clickedMenu = (MenuInfo)menus.get(position);
                if (clickedMenu != null) {
                    PrintHelper.processClickMenuItem(SecondMenuActivity.this, clickedMenu);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

}
