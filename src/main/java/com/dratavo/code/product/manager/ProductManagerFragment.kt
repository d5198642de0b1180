/*
 * Shows the editable product list through an Epoxy controller fed by the view model's products
 * LiveData, and sends every row action from the controller to a matching view model update. For a
 * capture or pick, it first stores the target product id, and for a capture also the output file
 * path, in fields. It saves both to the instance state so that onActivityResult can still apply
 * the image after recreation. A save starts on a focus gain or a click of the save button, and the
 * view model's result is passed to the host activity. The host must implement the listener, or
 * onAttach throws.
 */
package com.dratavo.code.product.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.epoxy.EpoxyRecyclerView
import com.dratavo.code.R
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.models.ProductData
import com.dratavo.code.product.manager.epoxy.ProductManagerController
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.utils.Util
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

class ProductManagerFragment : Fragment(), ProductManagerController.ProductManagerControllerListener {
    private lateinit var viewModel: ProductManagerViewModel
    private val controller = ProductManagerController()
    private var listener: ProductManagerFragmentListener? = null
    /**
     * Absolute path of the file the camera app writes into. It stays empty until a temp file has
     * been created.
     */
    private var currentImagePath = ""
    /**
     * Product that the pending capture or pick belongs to. -1 means no request has been made yet.
     */
    private var currentProductId = -1


    /**
     * The host activity gets onSaveStart just before saveAllProducts runs. After that, each value
     * from saveProductsResult becomes either onSaveSuccess or onSaveError.
     */
    interface ProductManagerFragmentListener {
        fun onSaveStart()
        fun onSaveSuccess()
        fun onSaveError()
    }

    companion object {
        /**
         * The request codes let onActivityResult tell a camera result from a gallery result.
         */
        const val REQUEST_CODE_IMAGE_CAPTURE = 1001
        const val REQUEST_CODE_IMAGE_PICKER = 1002
        /**
         * Keys of the capture's path and product id, kept while the camera app is open.
         */
        private const val STATE_CURRENT_IMAGE_PATH = "currentImagePath"
        private const val STATE_CURRENT_PRODUCT_ID = "currentProductId"

        fun newInstance(): ProductManagerFragment {
            return ProductManagerFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The locale is updated before inflation so that the layout's strings use the selected
        // language.
        LocalizationManager.updateLocale(context!!, SharedPref.selectedLanguage)
        return inflater.inflate(R.layout.product_manager_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it outlives a configuration change. The
        // null check below relies on that.
        viewModel = ViewModelProviders.of(this).get(ProductManagerViewModel::class.java)
        controller.setListener(this)

        val recyclerView: EpoxyRecyclerView = requireView().findViewById(R.id.epoxyRecyclerView)
        recyclerView.setController(controller)

        // A recreated screen keeps the products being edited, which its view model still holds,
        // and the capture it started.
        if (viewModel.products.value == null) {
            viewModel.initData()
        }
        // Restores the pending request, so that a capture result arriving after recreation is
        // still applied to the right product.
        savedInstanceState?.let {
            currentImagePath = it.getString(STATE_CURRENT_IMAGE_PATH, "")
            currentProductId = it.getInt(STATE_CURRENT_PRODUCT_ID, -1)
        }

        // Observe the data list
        viewModel.products.observe(viewLifecycleOwner, Observer { data ->
            controller.setData(data)
        })


        // Saving is triggered when the save button gains focus
        requireView().findViewById<Button>(R.id.btnSave).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                listener?.onSaveStart()
                viewModel.saveAllProducts()
            }
        }
        // The button keeps the focus after a failed save, so a tap on it then comes as a click
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            listener?.onSaveStart()
            viewModel.saveAllProducts()
        }

        // true leads to onSaveSuccess, which finishes the host. false leads to onSaveError.
        viewModel.saveProductsResult.observe(viewLifecycleOwner, Observer { saveResult ->
            if (saveResult) {
                listener?.onSaveSuccess()
            } else {
                listener?.onSaveError()
            }
        })
    }

    /**
     * Pairs with the restore in onActivityCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_CURRENT_IMAGE_PATH, currentImagePath)
        outState.putInt(STATE_CURRENT_PRODUCT_ID, currentProductId)
    }

    override fun onCaptureImageButtonClickListener(product: ProductData) {
        startImageCapture(product.id)
    }

    override fun onSearchImageButtonClickListener(product: ProductData) {
        startImagePicker(product.id)
    }

    override fun onDeleteImageButtonClickListener(product: ProductData) {
        showDeleteConfirmation(product)
    }

    /**
     * The URL is stored by product id, not by the product object's position.
     */
    override fun onUrlChangeListener(product: ProductData, url: String) {
        Timber.d("Lost focus: id=${product.id}, url=${url}")
        viewModel.updateProductUrl(product.id, url)
    }

    override fun onAddProductButtonClickListener(product: ProductData) {
        Timber.d("Got focus: id=${product.id}")
        viewModel.addProduct(product)
    }

    /**
     * Records the product id first. Nothing launches if no camera activity resolves the intent or
     * if the temp file cannot be created. In those cases currentImagePath keeps its previous
     * value. The file name is "Product_" plus the yyyyMMdd_HHmmss timestamp and an underscore,
     * then a random part added by createTempFile, then ".jpg".
     */
    private fun startImageCapture(productId: Int) {
        Timber.d(" ")
        currentProductId = productId
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir = File(Constants.IMAGE_PRODUCT_PATH)
            var photoFile: File? = null

            try {
                photoFile = File.createTempFile("Product_" + timeStamp + "_", ".jpg", storageDir)
            } catch (e: IOException) {
                Timber.e(e)
            }

            Timber.d("photoFile=" + photoFile)

            // Continue only if the File was successfully created
            photoFile?.also {
                currentImagePath = it.absolutePath

                Timber.d("absolutePath=" + it.absolutePath)
                Timber.d("currentImagePath=" + currentImagePath)
                // With EXTRA_OUTPUT the camera writes the full image to this content URI, and the
                // result intent may carry no data. That is why the path is kept in
                // currentImagePath instead of being read from the result.
                val photoURI: Uri = FileProvider.getUriForFile(context!!, "com.dratavo.home.myskin.dermconcept.fileprovider", it)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE)
            }
        }
    }

    private fun startImagePicker(productId: Int) {
        currentProductId = productId
        // ACTION_PICK on the external images collection returns the chosen image as a content URI
        // in the result's data.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "vnd.android.cursor.dir/image"
        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results change nothing, and the product keeps its old image.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_IMAGE_CAPTURE -> {
                    Timber.d("currentImagePath=" + currentImagePath)
                    // An empty path means no file was created for this capture, so nothing is
                    // updated.
                    if (currentImagePath.isNotEmpty()) {
                        viewModel.updateProductImagePath(currentProductId, currentImagePath)
                    }
                }

                REQUEST_CODE_IMAGE_PICKER -> {
                    val imgUri = data?.data
                    Timber.d("imgUri=" + imgUri)
                    // The content URI is turned into a file path. A null or empty path leaves the
                    // product unchanged.
                    val filePath = Util.getRealPathFromURI(imgUri, context!!)
                    if (null != filePath && filePath.isNotEmpty()) {
                        viewModel.updateProductImagePath(currentProductId, filePath)
                    }
                }
            }
        }
    }

    private fun showDeleteConfirmation(product: ProductData) {
        // The product is deleted only from the click listener passed to the dialog. Showing the
        // dialog by itself changes nothing.
        MessageDialog(context!!,
                getString(R.string.delete_product_confirmation),
                null,
                null,
                getString(R.string.delete),
                getString(R.string.cancel),
                null,
                View.OnClickListener() {
                    viewModel.deleteProduct(product)
                }).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // After attach, listener is non-null for the whole time the fragment stays attached. A
        // host that does not implement the interface fails here at once.
        if (context is ProductManagerFragmentListener) {
            listener = context
        } else {
            throw ClassCastException(context.toString() + " must implement ProductManagerFragmentListener")
        }
    }
}
