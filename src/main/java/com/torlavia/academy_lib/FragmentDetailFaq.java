/*
 * Shows one FAQ resource, chosen by the "nodeid" argument. onAttach opens the DataSource, marks
 * the resource as viewed and loads it; onCreateView then renders its text as HTML in a WebView
 * under its category path and name. onDetach closes the DataSource.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.database.DataSource;

@SuppressWarnings("unused")
public class FragmentDetailFaq extends FragmentControlloAggiornamento{

    /* Variabili */

    private DataSource DS;
    private Activity activity;
    private Bundle bundle;
    private resource risorsa;
    private TextView categoria,nome_risorsa;
    private WebView webview;
    private View button_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_faq, container, false);
        this.categoria = view.findViewById(R.id.categoria_textView);
        this.nome_risorsa = view.findViewById(R.id.nome_risorsa_textView);
        this.webview = view.findViewById(R.id.webView1);

        // Each color masks off the alpha byte and prints six uppercase hex digits, so 0xFF336699
        // becomes "#336699"; activity must already have been set by onAttach.
        String html = "<head> \n" +
                " <style type=\"text/css\"> \n" +
                "body {font-family: OpenSans; font-size: 16; color: "+String.format("#%06X", (0xFFFFFF & activity.getResources().getColor(R.color.testo_faq)))+" \n" +
                " </style> \n" +
                " </head> \n" +
                " <body bgcolor = "+String.format("#%06X", (0xFFFFFF & activity.getResources().getColor(R.color.sfondo_faq)))+"> "+risorsa.getText()+"</body> \n" +
                " </html>";

        // With a null base URL, the page is loaded straight from the string as UTF-8 HTML.
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        categoria.setText(risorsa.getCategorypath());
        nome_risorsa.setText(risorsa.getName());
        button_back.setVisibility(View.VISIBLE);
        return  view;
    }

    @Override
    public void onAttach(final Activity activity) {
        /* Inizializzazioni */

        bundle = getArguments();
        this.DS = new DataSource(activity.getApplicationContext());
        DS.open();

        this.activity = activity;
        if(!DS.isOpen()){ DS.open();}
        // Every attach marks the resource as viewed, before the view is built.
        DS.SetResourceViewed(bundle.getLong("nodeid"));
        risorsa = DS.getResource(bundle.getLong("nodeid"));
        // The back button lives in the activity's top bar and triggers the activity's back
        // handling.
        button_back = activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.VISIBLE);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        // Closes the DataSource opened in onAttach.
        DS.close();
        super.onDetach();
    }
}
