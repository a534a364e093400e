/*
 * Builds the about screen in code rather than from a layout. onCreateView creates four Element
 * rows: a version line, a Github link, a send-email entry and a feedback form. Each of the last
 * three gets the shared icon color and an Intent. All four go to the AboutPage builder together
 * with the launcher image and a description, and the View it creates becomes the fragment's view.
 */
package com.example.countdown.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.countdown.R;
import com.example.countdown.ui.about.AboutPage;
import com.example.countdown.ui.about.Element;

/**
 * 关于界面
 */
public class AboutFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The version row is given only a title, with no icon, color or intent.
        Element versionElement = new Element();
        versionElement.setTitle("Version 6.0");
        // One color resolved from resources is reused by the three icon rows so that they match.
        int iconColor = ContextCompat.getColor(getActivity(), R.color.about_item_icon_color);
        Element githubElement = new Element();
        githubElement.setTitle(getActivity().getString(R.string.github_url));
        githubElement.setIcon(R.drawable.about_icon_github);
        githubElement.setColor(iconColor);

        // ACTION_VIEW with CATEGORY_BROWSABLE on an https Uri lets any browsable handler open the
        // profile page.
        Intent githubIntent = new Intent();
        githubIntent.setAction(Intent.ACTION_VIEW);
        githubIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        githubIntent.setData(Uri.parse(String.format("https://github.com/%s", "example-dev")));

        githubElement.setIntent(githubIntent);

        Element emailTo = new Element();
        emailTo.setTitle("发送邮件");
        emailTo.setIcon(R.drawable.ic_email_black_48dp);
        emailTo.setColor(iconColor);

        // ACTION_SEND with a message/ MIME type targets mail-style apps. EXTRA_EMAIL is passed as
        // a String array, the form that extra expects for recipients.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("message/example-dev");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"example-dev@mail.example"});

        emailTo.setIntent(emailIntent);

        Element feedBack = new Element();
        feedBack.setTitle("意见反馈");
        feedBack.setIcon(R.drawable.ic_feedback_black_48dp);
        feedBack.setColor(iconColor);

        Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
        feedbackIntent.setData(Uri.parse("http://form.mikecrm.com/FORM_ID"));
        feedBack.setIntent(feedbackIntent);

        // Rows are added in a fixed order: version, Github, email, feedback. isRTL(false) requests
        // left-to-right layout.
        View aboutPage = new AboutPage(getContext())
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .addItem(versionElement)
                .addItem(githubElement)
                .addItem(emailTo)
                .addItem(feedBack)
                .setDescription("APP源代码已托管到Github,遵循 Apache License 2.0,欢迎Fork与Pull request")
                .create();
        return aboutPage;
    }

    @Override
    protected void initUI() {
        super.initUI();
    }
}
