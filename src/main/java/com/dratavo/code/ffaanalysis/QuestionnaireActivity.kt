/*
 * Runs a ten-question skin questionnaire on one screen, reusing the same question and answer views
 * and rewriting their text as count advances. Each answer tap or next press first saves a JPEG
 * screenshot of the layout, then goToNextQuestion shows the next question and increments count; on
 * questions 1 to 5 the three tap answers also add 4, 2 or 1 points. After question 10 the
 * screenshot paths of questions 6 to 10 go to the view model, and doAnalyze writes the score and
 * image paths into the shared analysis batch. It then either waits for the cloud FFA callback
 * behind a loading dialog or goes straight on, and showResultsOrProceedToProfessionalAnalysis
 * opens the next activity by app mode and finishes this one.
 */
package com.dratavo.code.ffaanalysis

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cmaanalysis.CmaActivity
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.utils.Util

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

class QuestionnaireActivity : NetworkConnectionActivity() {

    /**
     * Index of the next question goToNextQuestion will show; because it is incremented after each
     * display, it equals N while question N is on screen, which is what the answer handlers and
     * the screenshot numbering read.
     */
    private var count = 0
    /**
     * pointOf1 to pointOf5 hold the points for questions 1 to 5: 0 until answered, then 4, 2 or 1
     * for the first, second or third answer.
     */
    private var pointOf1: Int = 0
    private var pointOf2: Int = 0
    private var pointOf3: Int = 0
    private var pointOf4: Int = 0
    private var pointOf5: Int = 0
    /**
     * Filled only in doAnalyze, in the range 0 to 20; for example, first, second, third, first and
     * second answers give 4+2+1+4+2 = 13.
     */
    private var questionnaireTotalPoint: Int = 0

    /**
     * Shown as the denominator in the question header; onInit sets it to 10 before the first
     * question is displayed.
     */
    private var totalQuestion: Int = 5

    /**
     * Absolute paths of the screenshots for questions 6 to 10, set by screenshotQuestionnaire and
     * passed to insertAnswersResult; screenshots of questions 1 to 5 are written to disk, but
     * their paths are not kept.
     */
    private var sixPath = ""
    private var sevenPath = ""
    private var eightPath = ""
    private var ninePath = ""
    private var tenPath = ""

    /**
     * Assigned in onInit before the first goToNextQuestion, and needed from count 10 onward.
     */
    private lateinit var analysisViewModel: AnalysisViewModel

    /**
     * Set only in doAnalyze when the cloud FFA result has not arrived; onCloudFFAComplete acts
     * only while it is true, so a callback that lands before the questionnaire ends is ignored
     * there, and doAnalyze checks isFFAResponseReceived instead.
     */
    private var isWaitingForFFAToComplete = false


    init {
        isAnalysisActivity = true
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.questionnaire_activity
    }

    override fun onInit() {
        super.onInit()

        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.skin_health_questionnaire)

        analysisViewModel = ViewModelProviders.of(this).get(AnalysisViewModel::class.java)

        val txtAnswer1: TextView = findViewById(R.id.txtAnswer1)
        val txtAnswer2: TextView = findViewById(R.id.txtAnswer2)
        val txtAnswer3: TextView = findViewById(R.id.txtAnswer3)
        val btnNext: Button = findViewById(R.id.btnNext)

        // count has already moved past the question shown, so count == 1 means question 1 is answered.
        txtAnswer1.setOnClickListener {
            if (count == 0 + 1) {
                pointOf1 = 4
            } else if (count == 0 + 2) {
                pointOf2 = 4
            } else if (count == 0 + 3) {
                pointOf3 = 4
            } else if (count == 0 + 4) {
                pointOf4 = 4
            } else if (count == 0 + 5) {
                pointOf5 = 4
            }
            // The screenshot is taken before goToNextQuestion replaces the texts, so it shows the
            // question just answered, numbered by the current count.
            saveQuestionnaire(txtAnswer1, count)
            goToNextQuestion()
        }

        // Worth 2 points on questions 1 to 5; on questions 6 to 10 it changes no score and only
        // takes the screenshot.
        txtAnswer2.setOnClickListener {
            if (count == 0 + 1) {
                pointOf1 = 2
            } else if (count == 0 + 2) {
                pointOf2 = 2
            } else if (count == 0 + 3) {
                pointOf3 = 2
            } else if (count == 0 + 4) {
                pointOf4 = 2
            } else if (count == 0 + 5) {
                pointOf5 = 2
            }
            saveQuestionnaire(txtAnswer2, count)
            goToNextQuestion()
        }

        // Worth 1 point on questions 1 to 5; this view is hidden on questions 6, 7 and 10.
        txtAnswer3.setOnClickListener {
            if (count == 0 + 1) {
                pointOf1 = 1
            } else if (count == 0 + 2) {
                pointOf2 = 1
            } else if (count == 0 + 3) {
                pointOf3 = 1
            } else if (count == 0 + 4) {
                pointOf4 = 1
            } else if (count == 0 + 5) {
                pointOf5 = 1
            }
            saveQuestionnaire(txtAnswer3, count)
            goToNextQuestion()
        }

        // Advances without setting any point, so a question left this way scores 0 in the sum; its
        // screenshot path is kept only when count is 6 to 10.
        btnNext.setOnClickListener {
            screenshotQuestionnaire(count)
            goToNextQuestion()
        }

        // Set before the first display, so every header reads NN/10 and count 5 leads on to
        // question 6.
        totalQuestion = 10
        // Shows question 1 and moves count to 1.
        goToNextQuestion()
    }

    @SuppressLint("SetTextI18n")
    private fun goToNextQuestion() {
        val txtNumber = findViewById<TextView>(R.id.txtNumber)
        val txtQuestion = findViewById<TextView>(R.id.txtQuestion)
        val txtAnswer1 = findViewById<TextView>(R.id.txtAnswer1)
        val txtAnswer2 = findViewById<TextView>(R.id.txtAnswer2)
        val txtAnswer3 = findViewById<TextView>(R.id.txtAnswer3)
        val llAnswer8 = findViewById<LinearLayout>(R.id.ll_answer_8)
        val llOtherAnswer = findViewById<LinearLayout>(R.id.ll_other_answer)

        when (count) {
            0 -> {
                txtNumber.text = "01/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_1)
                txtAnswer1.text = getString(R.string.ffa_answer_1_1)
                txtAnswer2.text = getString(R.string.ffa_answer_1_2)
                txtAnswer3.text = getString(R.string.ffa_answer_1_3)
            }
            1 -> {
                txtNumber.text = "02/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_2)
                txtAnswer1.text = getString(R.string.ffa_answer_2_1)
                txtAnswer2.text = getString(R.string.ffa_answer_2_2)
                txtAnswer3.text = getString(R.string.ffa_answer_2_3)
            }
            2 -> {
                txtNumber.text = "03/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_3)
                txtAnswer1.text = getString(R.string.ffa_answer_3_1)
                txtAnswer2.text = getString(R.string.ffa_answer_3_2)
                txtAnswer3.text = getString(R.string.ffa_answer_3_3)
            }
            3 -> {
                txtNumber.text = "04/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_4)
                txtAnswer1.text = getString(R.string.ffa_answer_4_1)
                txtAnswer2.text = getString(R.string.ffa_answer_4_2)
                txtAnswer3.text = getString(R.string.ffa_answer_4_3)
            }
            4 -> {
                txtNumber.text = "05/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_5)
                txtAnswer1.text = getString(R.string.ffa_answer_5_1)
                txtAnswer2.text = getString(R.string.ffa_answer_5_2)
                txtAnswer3.text = getString(R.string.ffa_answer_5_3)
            }
            5 -> {
                // With the 10 set in onInit, question 6 is shown; any other value ends the
                // questionnaire after five questions by calling doAnalyze.
                if (totalQuestion == 10) {
                    txtNumber.text = "06/$totalQuestion"
                    txtQuestion.text = getString(R.string.ffa_question_6)
                    txtAnswer1.text = getString(R.string.ffa_answer_6_7_1)
                    txtAnswer2.text = getString(R.string.ffa_answer_6_7_2)
                    // Questions 6 and 7 have two answers; answer 3 stays hidden through question 7
                    // and is made visible again at question 9.
                    txtAnswer3.visibility = View.GONE
                } else {
                    doAnalyze()
                }
            }
            6 -> {
                txtNumber.text = "07/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_7)
                txtAnswer1.text = getString(R.string.ffa_answer_6_7_1)
                txtAnswer2.text = getString(R.string.ffa_answer_6_7_2)
            }
            7 -> {
                // Question 8 swaps the answer rows for six checkboxes; their checked state is not
                // read in this file, so the screenshot taken when leaving the question is their
                // only record here.
                llOtherAnswer.visibility = View.GONE
                llAnswer8.visibility = View.VISIBLE
                txtNumber.text = "08/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_8)
                val cbAnswer1 = findViewById<CheckBox>(R.id.cbAnswer1)
                val cbAnswer2 = findViewById<CheckBox>(R.id.cbAnswer2)
                val cbAnswer3 = findViewById<CheckBox>(R.id.cbAnswer3)
                val cbAnswer4 = findViewById<CheckBox>(R.id.cbAnswer4)
                val cbAnswer5 = findViewById<CheckBox>(R.id.cbAnswer5)
                val cbAnswer6 = findViewById<CheckBox>(R.id.cbAnswer6)
                cbAnswer1.text = getString(R.string.ffa_answer_8_1)
                cbAnswer2.text = getString(R.string.ffa_answer_8_2)
                cbAnswer3.text = getString(R.string.ffa_answer_8_3)
                cbAnswer4.text = getString(R.string.ffa_answer_8_4)
                cbAnswer5.text = getString(R.string.ffa_answer_8_5)
                cbAnswer6.text = getString(R.string.ffa_answer_8_6)
            }
            8 -> {
                // Restores the views changed for questions 6 to 8, so question 9 again has three
                // answers.
                txtAnswer3.visibility = View.VISIBLE
                llOtherAnswer.visibility = View.VISIBLE
                llAnswer8.visibility = View.GONE
                txtNumber.text = "09/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_9)
                txtAnswer1.text = getString(R.string.ffa_answer_9_1)
                txtAnswer2.text = getString(R.string.ffa_answer_9_2)
                txtAnswer3.text = getString(R.string.ffa_answer_9_3)
            }
            9 -> {
                txtNumber.text = "10/$totalQuestion"
                txtQuestion.text = getString(R.string.ffa_question_10)
                txtAnswer1.text = getString(R.string.ffa_answer_10_1)
                txtAnswer2.text = getString(R.string.ffa_answer_10_2)
                txtAnswer3.visibility = View.GONE
            }
            10 -> {
                // Reached after question 10 is answered, whose screenshot has just set tenPath;
                // the batch id must be set, since !! throws a NullPointerException otherwise.
                analysisViewModel.insertAnswersResult(
                    SharedData.analysisBatch.id!!.toInt(), sixPath, sevenPath, eightPath, ninePath, tenPath
                )
                doAnalyze()
            }
        }

        count++
    }

    private fun doAnalyze() {
        Timber.d(" ")

        // Unanswered questions add 0, since each point field starts at 0.
        questionnaireTotalPoint = pointOf1 + pointOf2 + pointOf3 + pointOf4 + pointOf5

        // Store all the essential information to batch
        SharedData.analysisBatch.customerId = SharedPref.loggedInCustomerId
        SharedData.analysisBatch.questionnaireScore = questionnaireTotalPoint
        // Each angle's path comes from a new FileNameGenerator, keyed only by FacialAngle.
        SharedData.analysisBatch.frontImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)
        SharedData.analysisBatch.leftImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.LEFT)
        SharedData.analysisBatch.rightImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.RIGHT)
        SharedData.analysisBatch.questionnaireScore = questionnaireTotalPoint
        // Persisted before the branch below, so the batch is updated whether the screen waits or
        // moves on at once.
        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

        // Wait for cloud analysis to complete or fail. If the cloud analysis already completes, proceed to
        // the next step immediately.
        if (!SharedData.getAppMode().isProfessional() && !CloudAnalysisCallback.isFFAResponseReceived()) {
            // Reached when the mode is not professional (free or wayskin) and the FFA response has
            // not arrived yet. Professional mode, and the others with the response already in, go
            // straight on.
            isWaitingForFFAToComplete = true
            Timber.d("Waiting for FFA cloud analysis to complete or fail at onCloudFFAComplete().")
            super.showLoadingDialog(false)
        } else {
            showResultsOrProceedToProfessionalAnalysis()
        }
    }

    /**
     * The success flag is not read, so success and failure both lead on to the next screen.
     */
    override fun onCloudFFAComplete(success: Boolean) {
        Timber.d("isWaitingForFFAToComplete=$isWaitingForFFAToComplete")
        if (!isWaitingForFFAToComplete) {
            return
        }
        // Closes the dialog that doAnalyze opened before waiting.
        super.hideLoadingDialog()
        showResultsOrProceedToProfessionalAnalysis()
    }

    /**
     * Chooses the next activity from the app mode alone; the questionnaire score plays no part in
     * the choice.
     */
    private fun showResultsOrProceedToProfessionalAnalysis() {
        // Decide which page to show next. For free and wayskin modes, the result page is the ResultActivity,
        // which displays FFA results only.
        // For CMA and CNDP modes, proceed to the CmaActivity and the CNDP CameraActivity respectively.
        val intent = when (SharedData.getAppMode()) {
            AppMode.FREE, AppMode.WAYSKIN -> Intent(this, ResultActivity::class.java).apply {
                // ResultActivity receives the batch that doAnalyze has just updated.
                putExtra(ResultActivity.EXTRA_BATCH_ID, SharedData.analysisBatch.id)
            }
            AppMode.CMA -> {
                CmaActivity.initialize()
                Intent(this, CmaActivity::class.java)
            }
            AppMode.CNDP -> {
                Intent(this, com.dratavo.code.cndpanalysis.CameraActivity::class.java)
            }
        }
        startActivity(intent)
        // Removes this activity, so going back from the next screen does not return to the
        // questionnaire.
        finish()
    }

    /**
     * The chosen answer gets the primary color before the capture and is reset to answer_bg after
     * it.
     */
    private fun saveQuestionnaire(tvAnswer: TextView, questionNo: Int) {
        tvAnswer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        screenshotQuestionnaire(questionNo)
        tvAnswer.setBackgroundColor(ContextCompat.getColor(this, R.color.answer_bg))
    }

    private fun screenshotQuestionnaire(question: Int) {
        // All screenshots go to a questions folder under the shared app path; mkdirs creates it if
        // missing and leaves an existing folder as it is.
        val fullPath: String = Constants.APP_SHARE_PATH + File.separator + "questions"

        val fileFullPath = File(fullPath)
        fileFullPath.mkdirs()
        try {
            val root = findViewById<LinearLayout>(R.id.frameLayout)
            val bitmap = Util.getBitmapFromView(root)
            // The names take the form yyyyMMdd_HHmmss_question_7.jpg, so two captures of the same
            // question within one second write to the same file, and the later one overwrites the
            // first.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val mediaFile = File(fileFullPath.path + File.separator + timeStamp + "_question_" + question + ".jpg")

            val fOut = FileOutputStream(mediaFile)

            // Quality 100 is the top of the JPEG range, from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            // Only questions 6 to 10 keep their path; lower numbers fall through the when without
            // a match.
            when (question) {
                6 -> {
                    sixPath = mediaFile.absolutePath
                }
                7 -> {
                    sevenPath = mediaFile.absolutePath
                }
                8 -> {
                    eightPath = mediaFile.absolutePath
                }
                9 -> {
                    ninePath = mediaFile.absolutePath
                }
                10 -> {
                    tenPath = mediaFile.absolutePath
                }
            }

            fOut.flush()
            fOut.close()
        } catch (e: Exception) {
            // On failure the error is logged and the matching path keeps its previous value, and
            // the questionnaire still moves on.
            Timber.e(e)
        }
    }
}
