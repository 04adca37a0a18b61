/*
 * Fetches the community's board list and puts a synthetic all-articles board with number 0 in
 * front of it. With that list it either reports the board matching a number or opens a pick
 * dialog. The dialog lists up to three recently used boards in their own section, then every
 * board, with the current one checked. Recent board numbers are kept in RecentBoardStore. Before
 * the dialog opens, stored numbers that match no fetched board are removed, and each click records
 * the chosen board's number.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.util.RecentBoardStore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.ArrayList;
import java.util.List;

/** The moot own boards selection helper. */
public class BoardSelectHelper {

    public interface BoardSelectListener {
        void onBoardSelected(Board board);
    }

    public interface BoardFoundListener {
        void onBoardFound(Board board);
    }

    /**
     * Upper bound on how many recent boards the dialog shows; getRecentBoards enforces it.
     */
    private static final int RECENT_BOARD_LIMIT = 3;

    /**
     * A null listener returns before any request is made. After the asynchronous fetch, the
     * listener is called once for each board whose number equals boardNo. It is not called on
     * failure, on an invalid board list or when nothing matches. A boardNo of 0 matches the
     * synthetic all-articles board.
     */
    public static void findBoardByNo(Context context, int boardNo, final BoardFoundListener listener) {
        if (listener == null) {
            return;
        }

        ApiRequests.requestCommunityInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                // If this check fails, the callback ends here and the listener is never called.
                if (!info.checkBoardsValidation()) {
                    return;
                }

                // Synthetic entry with board number 0 that stands for all articles. It is always
                // first in the searched list.
                Board allBoard = new Board(GlinkSdk.getConfig().getLoungeNo(), 0L,
                        GlinkSdk.getString(R.string.articles_tab_all_article));

                List<Board> allBoards = new ArrayList<>();
                allBoards.add(allBoard);
                allBoards.addAll(info.getBoards());

                for (Board b : allBoards) {
                    if (boardNo == b.getBoardNo()) {
                        listener.onBoardFound(b);
                    }
                }
            }

            @Override
            public void onFailure(PlugError error) {

            }
        });
    }

    /**
     * Uses the same fetch and board list as findBoardByNo, then prunes stale recent numbers and
     * opens the dialog. A failed request or an invalid board list shows nothing.
     */
    public static void showBoardMenu(final Context context, final int boardNo, final BoardSelectListener listener) {
        ApiRequests.requestCommunityInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                if (!info.checkBoardsValidation()) {
                    return;
                }
                Board allBoard = new Board(GlinkSdk.getConfig().getLoungeNo(), 0L,
                        GlinkSdk.getString(R.string.articles_tab_all_article));
                List<Board> boards = new ArrayList<>();
                boards.add(allBoard);
                boards.addAll(info.getBoards());

                // Pruning runs before showBoardDialog reads the recent list, so numbers of boards
                // that no longer exist cannot reach the recent section.
                saveRecentBoards(context, boards);

                showBoardDialog(context, boards, boardNo, listener);
            }

            @Override
            public void onFailure(PlugError error) {
            }
        });
    }

    /**
     * Recent entries are added through addAction like all other entries, so the builder's item
     * count already includes them when the full list is built.
     */
    public static void showBoardDialog(final Context context, List<Board> boards, int boardNo, BoardSelectListener listener) {
        ItemsDialogFragmentView.ItemsDialogBuilder dialogBuilder = ItemsDialogFragmentView.createDialog();

        List<Board> recentBoards = getRecentBoards(context, boards);
        if (recentBoards.size() > 0) {
            dialogBuilder.addSection(GlinkSdk.getString(R.string.recent_board), R.drawable.cf_icon_bdrecent_s);
            for (Board recentBoard : recentBoards) {
                dialogBuilder.addAction(createBoardItem(context, recentBoard, listener));
            }
        }

        dialogBuilder.addSection(GlinkSdk.getString(R.string.all_board), R.drawable.cf_icon_bdall_s);
        for (Board board : boards) {
            dialogBuilder.addAction(createBoardItem(context, board, listener));

            // Right after the matching board is added, getItemCount() - 1 is that item's index in
            // the builder. If no board matches boardNo, no position is checked.
            if (board.getBoardNo() == boardNo) {
                dialogBuilder.setCheckedPosition(dialogBuilder.getItemCount() - 1);
            }
        }

        dialogBuilder.show(context);
    }

    private static Pair<String, Runnable> createBoardItem(Context context, Board board, BoardSelectListener listener) {
        return Pair.create(board.getBoardName(), BoardItemAction.create(listener, board, context));
    }

    // notifies the listener and remembers the board as recently used
    static void onBoardItemClicked(BoardSelectListener listener, Board board, Context context) {
        if (listener != null) {
            listener.onBoardSelected(board);
        }
        // Runs even when listener is null, so the board is always recorded as recent. The cast
        // narrows the long board number to the int the store uses.
        RecentBoardStore.addRecentBoardNo(context, (int) board.getBoardNo());
    }

    /**
     * Walks the stored numbers in stored order and maps each one to the first board with that
     * number, skipping numbers that have no board. It stops once three boards are collected.
     * Example: stored [9, 4, 2, 5] with boards 4, 2 and 5 present yields [4, 2, 5], because 9 is
     * skipped.
     */
    private static List<Board> getRecentBoards(Context context, List<Board> allBoards) {
        List<Integer> recentBoardNos = RecentBoardStore.getRecentBoardNos(context);

        List<Board> recentBoards = new ArrayList<>();
        for (int no : recentBoardNos) {
            for (Board board : allBoards) {
                if (no == board.getBoardNo()) {
                    recentBoards.add(board);
                    break;
                }
            }
            if (recentBoards.size() >= RECENT_BOARD_LIMIT) {
                break;
            }
        }
        return recentBoards;
    }

    /**
     * Collects the stored numbers that match no fetched board and removes them in one call;
     * matching numbers stay. Example: stored [3, 8] with boards 0 and 3 fetched removes only 8.
     */
    private static void saveRecentBoards(Context context, List<Board> allBoards) {
        List<Integer> recentBoards = new ArrayList<>();
        List<Integer> recentBoardNos = RecentBoardStore.getRecentBoardNos(context);
        for (int no : recentBoardNos) {
            boolean isInvalidBoard = true;
            for (Board board : allBoards) {
                if (no == board.getBoardNo()) {
                    isInvalidBoard = false;
                    break;
                }
            }
            if (isInvalidBoard) {
                recentBoards.add(no);
            }
        }

        RecentBoardStore.removeRecentBoardNos(context, recentBoards);
    }

}
