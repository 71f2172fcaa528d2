/*
 * Lists the user's favorite and downloaded videos from the local DataSource under two tabs.
 * onAttach opens the database, loads both lists and wraps them in video_adapters. onCreateView
 * binds the adapters to grids when the layout has them, or to lists otherwise, then shows the
 * saved tab. Each tab switch calls refreshDATA, which refills the same list objects the adapters
 * were given and notifies them, so the adapters are never rebuilt. onDetach closes the database.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.classes.video_adapter;
import com.torlavia.academy_lib.database.DataSource;

import java.util.ArrayList;

public class FragmentMyVideos extends FragmentControlloAggiornamento
								{

	private DataSource DS;
	private RelativeLayout button_videos_favorites, button_videos_downloaded;

	private ArrayList<video> videos_favorites_ArrayList;
	private ArrayList<video> videos_downloaded_ArrayList;

	private ListView videos_favorites_ListView;
	private ListView videos_downloaded_ListView;

	private GridView videos_favorites_GridView;
	private GridView videos_downloaded_GridView;



	private video_adapter adapter_favorites;
	private video_adapter adapter_downloaded;
	private View button_back;
	/**
	 * Kept across view recreations of the same fragment instance, so a rebuilt view reopens the
	 * tab last selected.
	 */
	private int tab = 1;//1 = Favorites 2=Downloaded


	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{


		final View rootView = inflater.inflate(R.layout.fragment_favorites_and_downloaded,
				container, false);

		button_back.setVisibility(View.INVISIBLE);
		// The source is opened in onAttach; this reopens it only if it has been closed since.
		if(!DS.isOpen())
			DS.open();
		refreshDATA();


		//Check Empty Results
		if(videos_favorites_ArrayList.size()==0)
			rootView.findViewById(R.id.no_videos_favorites).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(R.id.no_videos_favorites).setVisibility(View.GONE);


		button_videos_favorites = rootView.findViewById(R.id.button_favorites);
		button_videos_downloaded = rootView.findViewById(R.id.button_downloaded);
		videos_favorites_ListView = rootView.findViewById(R.id.listView_favorites_videos);
		videos_downloaded_ListView = rootView.findViewById(R.id.listView_downloaded_videos);

		videos_favorites_GridView = rootView.findViewById(R.id.favorites_videos_gridview);
		videos_downloaded_GridView = rootView.findViewById(R.id.downloaded_videos_gridview);



		// Use the grids when the layout has them, otherwise the lists
		if(videos_favorites_GridView != null)
		{

			// Only the favorites grid is tested. A layout that has it is taken to have the
			// downloaded grid too, and a layout without it is taken to have both lists.
			videos_favorites_GridView.setAdapter(adapter_favorites);
			videos_downloaded_GridView.setAdapter(adapter_downloaded);
		}
		else
		{

			videos_favorites_ListView.setAdapter(adapter_favorites);
			videos_downloaded_ListView.setAdapter(adapter_downloaded);
		}

		// The click handlers refresh the data and set the empty-state messages for the chosen tab,
		// so the check above is repeated there.
		if(tab==1)
		{
			clickFavorites(rootView);

		}
		else
		{
			clickDownloaded(rootView);

		}


		button_videos_favorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickFavorites(rootView);

			}
		});

		button_videos_downloaded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickDownloaded(rootView);

			}
		});

		return rootView;
				}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);


		DS=new DataSource(activity.getApplicationContext());
		DS.open();
		videos_favorites_ArrayList = new ArrayList<video>();
		videos_downloaded_ArrayList = new ArrayList<video>();

		// These returned lists are handed to the adapters below and later cleared and refilled in
		// place by refreshDATA.
		videos_favorites_ArrayList = DS.getAllVideosFavorite();
		videos_downloaded_ArrayList = DS.getAllVideosDownloaded();

		adapter_favorites = new video_adapter(getActivity(),videos_favorites_ArrayList,getFragmentManager(),0);
		adapter_downloaded = new video_adapter(getActivity(),videos_downloaded_ArrayList,getFragmentManager(),0);




		button_back = activity.findViewById(R.id.button_back_topbar);
		button_back.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onDetach()
	{
		DS.close();
		super.onDetach();
	}

	/**
	 * Clears and refills rather than reassigning, since the adapters were built over these list
	 * objects. For example, with 3 favorites stored, the favorites list holds exactly those 3
	 * after the call, whatever it held before.
	 */
	public void refreshDATA()
	{
		videos_favorites_ArrayList.clear();
		videos_downloaded_ArrayList.clear();


		videos_favorites_ArrayList.addAll(DS.getAllVideosFavorite());
		videos_downloaded_ArrayList.addAll(DS.getAllVideosDownloaded());

		adapter_favorites.notifyDataSetChanged();
		adapter_downloaded.notifyDataSetChanged();


	}

	/**
	 * Refreshes both lists, records tab 2, swaps the selected background and shows the downloaded
	 * view while hiding the favorites one. The "no downloaded videos" message shows only when that
	 * list is empty. The favorites message is hidden first, since both messages live in the same
	 * root view.
	 */
	private void clickDownloaded(final View rootView)
	{
		refreshDATA();
		tab = 2;


		rootView.findViewById(R.id.no_videos_favorites).setVisibility(View.GONE);

		button_videos_favorites.setBackgroundResource(R.drawable.bg_menu_unselected2x);
		button_videos_downloaded.setBackgroundResource(R.drawable.bg_menu_selected2x);

		if(videos_favorites_GridView != null)
		{
			videos_downloaded_GridView.setVisibility(View.VISIBLE);
			videos_favorites_GridView.setVisibility(View.GONE);

		}
		else
		{
			videos_downloaded_ListView.setVisibility(View.VISIBLE);
			videos_favorites_ListView.setVisibility(View.GONE);

		}

		if(videos_downloaded_ArrayList.size()==0)
			rootView.findViewById(R.id.no_videos_downloaded).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(R.id.no_videos_downloaded).setVisibility(View.GONE);
	}

	/**
	 * Mirror of clickDownloaded for tab 1, with the roles of the two views and messages swapped.
	 */
	private void clickFavorites(final View rootView)
	{
		refreshDATA();
		tab = 1;



		rootView.findViewById(R.id.no_videos_downloaded).setVisibility(View.GONE);

		button_videos_favorites.setBackgroundResource(R.drawable.bg_menu_selected2x);
		button_videos_downloaded.setBackgroundResource(R.drawable.bg_menu_unselected2x);

		if(videos_favorites_GridView != null)
		{
			videos_downloaded_GridView.setVisibility(View.GONE);
			videos_favorites_GridView.setVisibility(View.VISIBLE);

		}
		else
		{
			videos_downloaded_ListView.setVisibility(View.GONE);
			videos_favorites_ListView.setVisibility(View.VISIBLE);

		}

		if(videos_favorites_ArrayList.size()==0)
			rootView.findViewById(R.id.no_videos_favorites).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(R.id.no_videos_favorites).setVisibility(View.GONE);
	}

								}
