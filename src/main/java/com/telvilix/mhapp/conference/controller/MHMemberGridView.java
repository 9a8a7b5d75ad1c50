/*
 * A paged grid of member tiles. It is a RecyclerView whose adapter pads the member list to whole
 * 2x2 or 3x3 pages, sizes each tile to a fraction of the grid and binds members into MHMemberView
 * tiles, while a PageSnapper snaps scrolling to pages and reports page changes. The constructor
 * installs no layout manager, so setGridType must run before getVisibleMemberViews or
 * selectMember, which throw without one. The grid keeps its own copy of the members for
 * scrollToMember, while the adapter holds the list passed to setMembers; addMember and
 * removeMember update both.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Logger;
import unnamed.ObjectUtils;
import unnamed.PageSnapper;

public class MHMemberGridView extends FrameLayout {
    enum GridType {
        Type_2X2,
        Type_3X3,
    }

    RecyclerView recyclerView;
    MemberAdapter adapter;
    PageSnapper pageScroller;

    private Conference conference;
    private List<ConfMember> members;
    private GridType gridType = GridType.Type_3X3;
    /**
     * Both managers are built once and swapped in by setGridType, so switching layouts creates no
     * new ones.
     */
    private GridLayoutManager grid2x2Manager = new GridLayoutManager(getContext(), 2);
    private GridLayoutManager grid3x3Manager = new GridLayoutManager(getContext(), 3);
    /**
     * The selection is remembered so that tiles bound again later, after scrolling or a data
     * change, get their selected flag back in onBindViewHolder.
     */
    private ConfMember selectedMember;


    public MHMemberGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_mh_memberview_gridview, this);
        recyclerView = (RecyclerView) findViewById(R.id.gridRecyclerview);

        adapter = new MemberAdapter();
        recyclerView.setAdapter(adapter);

        pageScroller = new PageSnapper();
        pageScroller.attach(recyclerView);
    }


    public void setMembers(Conference conference, List<ConfMember> members) {
        Logger.debug(conference, members);
        this.conference = conference;
        // The grid keeps a copy, but the adapter receives the caller's list itself, so later
        // changes the caller makes to that list reach the adapter and not this copy.
        this.members = new ArrayList<>(members);

        if (adapter != null) {
            adapter.setMembers(members);
        }
    }

    public final void addMember(ConfMember member) {
            // setMembers must have run first, because before that the members field is null.
            Logger.debug(members);
            members.add(member);
            if (adapter != null) {
                adapter.addMember(member);
            }
    }

    public final void removeMember(ConfMember member) {
        Logger.debug(member);
        members.remove(member);
        if (adapter != null) {
            adapter.removeMember(member);
        }
    }

    /**
     * Refreshes the visible tiles of the member. True when one of them started or stopped showing
     * video, so the stream subscriptions have to follow.
     */
    public final boolean updateMemberState(ConfMember member) {
        boolean changed = false;
        // Only completely visible tiles are checked, so a member that is off screen or only partly
        // shown is not refreshed here; a null member always gives false.
        for (MHMemberView view : getVisibleMemberViews()) {
            if (member != null && view.getMember() == member) {
                boolean wasShowing = isShowingVideo(view);
                view.refreshContactInfo();
                // Surface visibility is compared before and after the refresh. For example, a tile
                // that hides its surface because the member's video stopped makes the result true.
                changed = changed || wasShowing != isShowingVideo(view);
            }
        }
        return changed;
    }

    private static boolean isShowingVideo(MHMemberView view) {
        // INVISIBLE and GONE both count as not showing video.
        return view.surfaceView != null && view.surfaceView.getVisibility() == VISIBLE;
    }


    public final Set<StreamQuality> getMemberInfos() {
        Set<StreamQuality> memberInfos = new HashSet<>();
        List<MHMemberView> visibleItems = getVisibleMemberViews();
        for (MHMemberView item : visibleItems) {
            if (item.getMember() != null) {
                // Padding tiles hold no member and are skipped; every other tile reports its
                // member, its current level and its surface.
                memberInfos.add(new StreamQuality(item.getMember(), item.getLevel(), item.getSurfaceView()));
            }
        }

        Logger.debug(memberInfos);
        return memberInfos;
    }

    private List<MHMemberView> getVisibleMemberViews() {
        GridLayoutManager layoutManager = getLayoutManager();

        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // These are adapter positions, while getChildAt takes an index into the attached children,
        // so each position is shifted by the first visible, possibly partial, position. For
        // example, if the first visible position is 9 and the fully visible ones are 10 to 17, the
        // children are indices 1 to 8.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        int offsetIndex = layoutManager.findFirstVisibleItemPosition();

        ArrayList<MHMemberView> members2 = new ArrayList<>();
        for (int index = first; index <= last; index++) {
            View view = recyclerView.getChildAt(index - offsetIndex);
            if (view != null) {
                members2.add(((MemberAdapter.MemberViewHolder) recyclerView.getChildViewHolder(view)).memberView);
            }
        }

        return members2;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any other orientation value is ignored.
        final int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adapter != null) {
                // Rebinding recomputes every tile's width and height from the grid's current size
                // in onBindViewHolder.
                adapter.notifyDataSetChanged();
            }

            // The snap is posted 200 ms later through a Handler on the current thread's looper, so
            // it runs after this call returns rather than during it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageScroller != null) {
                        pageScroller.snapToPage();
                    }
                }
            }, 200);
        }
    }

    public void setGridType(GridType gridType) {
        this.gridType = gridType;
        // Any other value leaves the current layout manager in place. The snapper is refreshed
        // after each swap so it works with the new manager.
        if (gridType == GridType.Type_2X2) {
            recyclerView.setLayoutManager(grid2x2Manager);
            pageScroller.refresh();
        } else if (gridType == GridType.Type_3X3) {
            recyclerView.setLayoutManager(grid3x3Manager);
            pageScroller.refresh();
        }
    }


    private GridLayoutManager getLayoutManager() {
        return (GridLayoutManager) recyclerView.getLayoutManager();
    }


    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (adapter != null) {
            // The adapter reads this field on each tile click; with null, a tap still selects the
            // tile but tells no one.
            adapter.itemClickListener = listener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ConfMember conferMember);
    }

    public void setOnPageScrolledListener(final OnPageScrolledListener listener) {
        PageSnapper.PageListener pageListener = new PageSnapper.PageListener() {
            @Override
            public void onPageChanged() {
                // The listener is not checked for null; a null listener fails only when a page
                // change fires.
                listener.onPageScrolled();
            }
        };

        if (pageScroller != null) {
            pageScroller.setPageListener(pageListener);
        }
    }

    interface OnPageScrolledListener {
        void onPageScrolled();
    }

    public final boolean containsMember(ConfMember member) {
        List<ConfMember> memberList = new ArrayList<>();

        List<MHMemberView> views = getVisibleMemberViews();
        for (MHMemberView memberView : views) {
            memberList.add(memberView.getMember());
        }

        // Only completely visible tiles are compared, so a member on another page or only partly
        // shown gives false.
        return memberList.contains(member);
    }


    public final void selectMember(ConfMember member) {
        this.selectedMember = member;

        GridLayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("gridview has not initialed completely yet!");
        }

        // Unlike getVisibleMemberViews, this walks every attached child, partial ones included,
        // from index 0 through last minus first visible; for example, visible positions 9 to 17
        // give children 0 to 8.
        int last = layoutManager.findLastVisibleItemPosition();
        int offsetIndex = layoutManager.findFirstVisibleItemPosition();

        ArrayList<MHMemberView> members2 = new ArrayList<>();
        for (int index = 0; index <= last - offsetIndex; index++) {
            View view = recyclerView.getChildAt(index);
            if (view != null) {
                members2.add(((MemberAdapter.MemberViewHolder) recyclerView.getChildViewHolder(view)).memberView);
            }
        }

        // Every tile walked is either marked or cleared, so the previous selection loses its mark;
        // tiles not attached now get the right state on their next bind.
        for (MHMemberView memberView : members2) {
            if (memberView.getMember() != selectedMember) {
                memberView.setSelected(false);
            } else {
                memberView.setSelected(true);
            }
        }
    }


    public final void scrollToMember(ConfMember member) {
        // indexOf searches the grid's own copy, so the member must have come in through setMembers
        // or addMember.
        int position = members.indexOf(member);
        pageScroller.scrollToPage(position);
    }

    private final class MemberAdapter extends RecyclerView.Adapter {
        /**
         * This is the same list object the grid passed in setMembers; addMember and removeMember
         * change it in place.
         */
        private List<ConfMember> members;
        private OnItemClickListener itemClickListener;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conference_fragment_gridmember_item, parent, false);
            Logger.debug("Holder: onCreateViewHolder");
            return new MemberViewHolder(view);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            super.onViewRecycled(memberViewHolder);
            Logger.debug("Holder: onViewRecycled memberView=", memberViewHolder.memberView, ",the member=", memberViewHolder.memberView.getMember());
            // The member is cleared on recycle, so a reused tile does not keep showing the old
            // member before its next bind.
            memberViewHolder.memberView.setConfMember(null, null);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            Logger.debug("Holder:", "onBindViewHolder=", position, " memberView=", memberViewHolder.memberView);
            View itemView = memberViewHolder.itemView;

            //judge and calculate the layout that needed.
            int rows;
            int columns;
            if (gridType == GridType.Type_2X2) {
                rows = 2;
                columns = 2;
            } else if (gridType == GridType.Type_3X3) {
                rows = 3;
                columns = 3;
            } else {
                rows = 0;
                columns = 0;
            }
            // The tile size is the grid's size divided by the columns and rows; for example,
            // 1080x720 in 3x3 gives 360x240 tiles. The layout params are rewritten only when they
            // differ.
            final int w = recyclerView.getWidth();
            final int h = recyclerView.getHeight();
            final int itemW = w / columns;
            final int itemH = h / rows;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp.width != itemW || lp.height != itemH) {
                lp.width = itemW;
                lp.height = itemH;
                itemView.setLayoutParams(lp);
            }
            // Page, row and column come from the position; for example, position 13 in 3x3 gives
            // page 13/9 = 1 and 13 % 9 = 4, so row 1 and column 1, giving the tag "Detail-1-1-P1".
            int page = 0, row = 0, col = 0;
            MHMemberView memberView = memberViewHolder.memberView;
            if (gridType == GridType.Type_2X2) {
                page = position / 4;
                row = position % 4 / 2;
                col = position % 4 % 2;
            } else if (gridType == GridType.Type_3X3) {
                page = position / 9;
                row = position % 9 / 3;
                col = position % 9 % 3;
            }
            memberView.setLogTag("Detail-" + row + "-" + col + "-" + "P" + page);

            // Positions past the last member are padding from getItemCount: they are fully
            // transparent and hold no member.
            if (position >= members.size()) {
                itemView.setAlpha(0.0f);
                memberViewHolder.memberView.setConfMember(null, null);
                memberViewHolder.itemView.setClickable(true);
            } else {
                itemView.setAlpha(1.0f);
                itemView.setVisibility(VISIBLE);
                memberViewHolder.memberView.setClickable(true);
                final ConfMember item = members.get(position);
                memberViewHolder.memberView.setConfMember(item, conference);

                if (item == selectedMember && selectedMember != null) {
                    memberViewHolder.memberView.setSelected(true);
                } else {
                    memberViewHolder.memberView.setSelected(false);
                }
                // Each bound member starts at LOW priority, and callers read the level back
                // through getMemberInfos.
                memberViewHolder.memberView.setLevel(StreamQuality.Priority.LOW);
            }

        }

        class MemberViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            MHMemberView memberView;

            MemberViewHolder(View view) {
                super(view);

                this.itemView = view;

                memberView = (MHMemberView) view.findViewById(R.id.memberView);
                memberView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap marks the tile as selected across the grid before the listener
                        // hears of it, and the listener receives the member of the same tapped
                        // tile.
                        selectMember(memberView.getMember());
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(((MHMemberView) v).getMember());
                        }
                    }
                });
            }
        }

        public final void setMembers(List<ConfMember> members) {
            // The list is replaced when the same object is passed again, since it may have changed
            // in place, or when the contents differ; only a different but equal list is skipped.
            if (this.members == members || !ObjectUtils.equal(this.members, members)) {
                this.members = members;
                notifyDataSetChanged();
            }
        }

        public final void addMember(ConfMember member) {
            members.add(member);
            // The count pads to whole pages, so the whole grid is redrawn.
            notifyDataSetChanged();
        }

        public final void removeMember(ConfMember member) {
            // The count pads to whole pages, so the whole grid is redrawn.
            if (members.remove(member)) {
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            int rows = 0;
            int columns = 0;
            if (gridType == GridType.Type_2X2) {
                rows = 2;
                columns = 2;
            } else if (gridType == GridType.Type_3X3) {
                rows = 3;
                columns = 3;
            }
            // The count is padded to a full page. For example, 10 members in 3x3 give 10 % 9 = 1
            // and a count of 9 - 1 + 10 = 18; 8 members in 2x2 give 8 % 4 = 0 and a count of 8; an
            // empty list gives 0.
            int subCount = members.size() % (rows * columns);
            if (subCount == 0) {
                return members.size();
            } else {
                return rows * columns - subCount + members.size();
            }
        }

    }


}
