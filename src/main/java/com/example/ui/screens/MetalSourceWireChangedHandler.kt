package com.example.ui.screens

import com.example.ui.viewmodel.ToolsViewModel

// Forwards the source wire input of the aluminum/copper tool to the view model.
internal fun metalSourceWireChangedHandler(viewModel: ToolsViewModel): (String) -> Unit =
    viewModel::onMetalSourceWireChanged
