/*
 * Runs a jigsaw board where pieces start in a horizontally scrolling tray (llPieces) and are
 * dragged onto the container, then snapped into their grid cell over ivPuzzle. Each touch event
 * goes first to a GestureDetectorCompat. onDown picks the movable piece under the finger and
 * records the grab offset, onScroll and onFling scroll the tray, and onTouchEvent handles
 * ACTION_MOVE drags and ACTION_UP drops. The flags isScrolling, isMovingPuzzlePiece and
 * movingPuzzlePiece link these callbacks and are reset on ACTION_UP. A piece dropped outside the
 * tray moves into the container just before its last two children, and it snaps when its centre
 * falls inside its cell.
 */
package com.d.jigsaw.puzzles

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FlingAnimation
import com.d.jigsaw.R
import kotlin.math.abs

class PuzzleContainer : ConstraintLayout, GestureDetector.OnGestureListener {

    /**
     * Lets small vertical movement inside the tray pass without starting a drag in ACTION_MOVE.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private lateinit var detector: GestureDetectorCompat
    private var isScrolling = false
    private var isClick = false
    private var isMovingPuzzlePiece = false
    private var movingPuzzlePiece: PuzzleImageView? = null
    private var eventStartX = 0f
    private var eventStartY = 0f
    private var pieceInitX = 0f
    private var pieceInitY = 0f
    /**
     * Last recorded puzzleFrame.y; 0f means it has not been recorded yet.
     */
    private var initContainerY = 0f
    private var flingAnimation: FlingAnimation? = null
    private var initTouchX = 0f
    private var initTouchY = 0f

    /**
     * Furthest scrollX that still lines up the last piece's right edge plus one _4sdp margin with
     * the tray's right edge. With last piece x=900, width 100, margin 8 and tray width 600, the
     * result is 408. Zero or less means all pieces fit and the tray does not scroll.
     */
    private val maxScroll: Float
        get() {
            if (llPieces.childCount == 0) return 0f
            val lastPiece = llPieces.getChildAt(llPieces.childCount - 1)
            return lastPiece.x + lastPiece.width + context.resources.getDimension(R.dimen._4sdp) - llPieces.width
        }

    lateinit var llPieces: LinearLayout
    lateinit var ivPuzzle: ImageView
    lateinit var puzzleFrame: FrameLayout
    /**
     * Split ivPuzzle into the grid cells that snapIntoPlace measures; they must match the row and
     * column values of the pieces.
     */
    var rows = 1
    var columns = 1
    var callback: Callback? = null

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context)
    }

    private fun initialize(context: Context) {
        detector = GestureDetectorCompat(context, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These ids must exist in the inflated layout, because the lateinit views are used in
        // layout and touch handling.
        llPieces = findViewById(R.id.llPieces)
        ivPuzzle = findViewById(R.id.ivPuzzle)
        puzzleFrame = findViewById(R.id.puzzleFrame)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The first layout records the frame position; after that, a vertical shift of the frame
        // moves placed pieces by the same amount.
        if (initContainerY == 0f) {
            initContainerY = puzzleFrame.y
        } else if (puzzleFrame.y != initContainerY && childCount > 3) {
            // The frame moved, so shift the placed piece views by the same amount to keep them in place
            val dif = initContainerY - puzzleFrame.y
            initContainerY = puzzleFrame.y
            // Visits children 1 to childCount-3, the range where ACTION_UP inserts dropped pieces,
            // and skips child 0 and the last two. With 5 children it visits indices 1 and 2; the
            // childCount > 3 check ensures at least one child is visited.
            for (i in 1 until childCount - 2) {
                val view = getChildAt(i)
                view.y = view.y - dif
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // onDown always returns true, so ACTION_DOWN ends here, and moves end here while onScroll
        // is consuming them.
        if (detector.onTouchEvent(event)) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // eventStartY is only updated when onDown hit a piece.
                if (isScrolling || (isTouchInsideView(event, llPieces) && abs(eventStartY - event.y) < touchSlop)) {
                    return false
                }
                movingPuzzlePiece?.let {
                    isMovingPuzzlePiece = true

                    cancelFling()

                    var x = 0F
                    var y = 0F
                    // A piece still in the tray has coordinates relative to llPieces, so the touch
                    // is converted by the tray position minus its scroll; initTouchX/Y keep the
                    // grab point under the finger.
                    if (it.parent == llPieces) {
                        x = llPieces.x - llPieces.scrollX
                        y = llPieces.y
                    }
                    val newX = event.x - x - initTouchX
                    val newY = event.y - y - initTouchY
                    it.x = newX
                    it.y = newY
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // isClick is set when the touch started on no piece, so releasing it reports a
                // click on the container.
                if (isClick) {
                    performClick()
                    isClick = false
                }
                if (!isScrolling) {
                    movingPuzzlePiece?.let {
                        if (it.parent == llPieces) {
                            // Dropped back inside the tray, the piece returns to the position
                            // saved in onDown.
                            if (isTouchInsideView(event, llPieces)) {
                                it.x = pieceInitX
                                it.y = pieceInitY
                            } else {
                                llPieces.removeView(it)
                                // Inserting at childCount-2 keeps the last two children after the
                                // piece and puts it in the range onLayout shifts. The tray margins
                                // are cleared so they do not offset it inside the container.
                                addView(it, childCount - 2)
                                val params = it.layoutParams as ConstraintLayout.LayoutParams
                                params.marginStart = 0
                                params.marginEnd = 0
                                it.layoutParams = params
                                it.x = event.x + pieceInitX - initTouchX
                                it.y = event.y + pieceInitY - initTouchY

                                // Posted so the clamp runs after the tray relays out with one
                                // fewer child, because maxScroll shrinks and the current scrollX
                                // may now exceed it.
                                llPieces.post {
                                    if (maxScroll <= 0) {
                                        llPieces.scrollTo(0, 0)
                                    } else if (llPieces.scrollX > maxScroll) {
                                        llPieces.scrollTo(maxScroll.toInt(), 0)
                                    }
                                }
                            }
                        }

                        // Posted so the snap test runs after the moved view has been laid out in
                        // its new parent.
                        it.post {
                            snapIntoPlace(it)
                        }
                    }
                }

                movingPuzzlePiece = null
                isMovingPuzzlePiece = false
                isScrolling = false

                return true
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * The hit test sets movingPuzzlePiece and the grab offset as side effects. Both branches
     * return true so the detector keeps getting the rest of the gesture.
     */
    override fun onDown(event: MotionEvent): Boolean {
        if (isInsidePuzzlePiece(event)) {
            isClick = false
            eventStartX = event.x
            eventStartY = event.y
            movingPuzzlePiece?.let {
                if (it.parent == llPieces) {
                    pieceInitX = it.x
                    pieceInitY = it.y
                }
            }
            return true
        } else {
            isClick = true
            return true
        }
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // A tray scroll can only start with the finger inside the tray; once started, it continues
        // even if the finger leaves.
        if (!isScrolling && !isTouchInsideView(e2, llPieces)) {
            return false
        }

        // Vertical-dominant motion, a drag in progress, or a tray with nothing to scroll is left
        // to ACTION_MOVE.
        if (abs(distanceY) > abs(distanceX) || isMovingPuzzlePiece || maxScroll <= 0) {
            return false
        }

        isScrolling = true
        cancelFling()

        // distanceX is the previous position minus the current one, so adding it moves the content
        // with the finger. For example, scrollX 100 and distanceX 30 give 130, which is then
        // clamped to the range 0 to maxScroll.
        var newScroll = llPieces.scrollX + distanceX
        if (newScroll < 0) newScroll = 0f
        val maxScroll = maxScroll
        if (newScroll > maxScroll) newScroll = maxScroll
        llPieces.scrollX = newScroll.toInt()
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // A fling only continues a horizontal tray scroll that is already under way.
        if (abs(velocityY) <= abs(velocityX) && !isMovingPuzzlePiece && isScrolling) {
            isScrolling = false
            cancelFling()
            val flingAnimation = FlingAnimation(llPieces, DynamicAnimation.SCROLL_X)
            flingAnimation.setMinValue(0f)
            flingAnimation.setMaxValue(maxScroll)
            // Negated because a leftward swipe has negative velocity but must increase scrollX;
            // the animation stops at the 0 to maxScroll bounds.
            flingAnimation.setStartVelocity(-velocityX)
            flingAnimation.friction = .5f
            flingAnimation.start()
            this.flingAnimation = flingAnimation
            return true
        }
        return false
    }

    private fun cancelFling() {
        flingAnimation?.cancel()
    }

    /**
     * Placed pieces are checked before tray pieces, and the first hit becomes movingPuzzlePiece.
     * The cast requires every tray child to be a PuzzleImageView.
     */
    private fun isInsidePuzzlePiece(event: MotionEvent): Boolean {
        for (child in children) {
            if (child is PuzzleImageView) {
                if (checkTouchInsidePuzzleView(event, child)) return true
            }
        }
        for (child in llPieces.children) {
            if (checkTouchInsidePuzzleView(
                    event,
                    child as PuzzleImageView,
                    llPieces.x - llPieces.scrollX,
                    llPieces.y
                )
            ) return true
        }
        return false
    }

    private fun checkTouchInsidePuzzleView(
        event: MotionEvent,
        iv: PuzzleImageView,
        offsetX: Float = 0F,
        offsetY: Float = 0F
    ): Boolean {
        // Snapped pieces have isMovable false, so they cannot be picked up again.
        if (!iv.isMovable) return false
        val x = iv.x + offsetX
        val y = iv.y + offsetY
        if (x <= event.x && event.x <= x + iv.width && y <= event.y && event.y <= y + iv.height) {
            movingPuzzlePiece = iv
            // Grab offset from the piece's top-left corner, used to keep the piece under the
            // finger while dragging.
            initTouchX = event.x - x
            initTouchY = event.y - y
            return true
        }
        return false
    }

    /**
     * v.x and v.y are relative to v's parent, so this is correct for direct children such as
     * llPieces.
     */
    private fun isTouchInsideView(event: MotionEvent, v: View): Boolean {
        val x = v.x
        val y = v.y
        return x <= event.x && event.x <= x + v.width && y <= event.y && event.y <= y + v.height
    }

    private fun snapIntoPlace(iv: PuzzleImageView) {
        val puzzlePiece = iv.puzzlePiece
        // Whether the piece snaps depends only on where its centre falls.
        val centerX = iv.x + iv.width / 2F
        val centerY = iv.y + iv.height / 2F
        val puzzlePieceWidth = ivPuzzle.width / columns.toFloat()
        val puzzlePieceHeight = ivPuzzle.height / rows.toFloat()

        // Cell bounds in container coordinates. With 4 columns and ivPuzzle width 800, each cell
        // is 200 wide, so column 2 starts at 400 plus the ivPuzzle and frame offsets.
        val left =
            puzzlePiece.column * puzzlePieceWidth + ivPuzzle.x + puzzleFrame.x
        val top =
            puzzlePiece.row * puzzlePieceHeight + ivPuzzle.y + puzzleFrame.y
        val right =
            (puzzlePiece.column + 1) * puzzlePieceWidth + ivPuzzle.x + puzzleFrame.x
        val bottom =
            (puzzlePiece.row + 1) * puzzlePieceHeight + ivPuzzle.y + puzzleFrame.y

        if (left <= centerX && centerX <= right && top <= centerY && centerY <= bottom) {
            // A bump on the left or top makes the image extend past the cell, so the piece is
            // shifted back by 20% of the cell size; a 200-wide cell gives -40.
            val xOffset = if (puzzlePiece.edges.left == Edge.Bump) -puzzlePieceWidth * .2f else 0f
            val yOffset = if (puzzlePiece.edges.top == Edge.Bump) -puzzlePieceHeight * .2f else 0f
            iv.x = left + xOffset
            iv.y = top + yOffset
            // Locks the piece so later touches cannot pick it up.
            iv.isMovable = false
            callback?.onPieceSnapped()
        }
    }

    /**
     * Puts the pieces into the tray in random order, each with a margin of _4sdp on both sides.
     */
    fun addPuzzlePieces(puzzleImageViews: List<PuzzleImageView>) {
        val margin = context.resources.getDimensionPixelSize(R.dimen._4sdp)
        puzzleImageViews.shuffled().forEach {
            val params = LinearLayout.LayoutParams(it.layoutParams.width, it.layoutParams.height)
            params.gravity = Gravity.CENTER_VERTICAL
            params.marginStart = margin
            params.marginEnd = margin
            llPieces.addView(it, params)
        }
    }

    fun removePuzzlePieces(puzzleImageViews: List<PuzzleImageView>) {
        puzzleImageViews.forEach {
            // Only removes pieces that are direct children of the container, then resets the tray
            // scroll.
            removeView(it)
        }
        llPieces.scrollX = 0
    }

    interface Callback {
        fun onPieceSnapped()
    }

}
