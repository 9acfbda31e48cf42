package com.example.ui.screens

import com.example.ui.viewmodel.ToolsViewModel

// Forwards the wire converter input to the view model.
internal fun wireInputChangedHandler(viewModel: ToolsViewModel): (String) -> Unit =
    viewModel::onWireInputChanged
